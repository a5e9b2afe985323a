/*
 * Foreground service that keeps a notification toolbar with six buttons and, when the setting
 * allows, holds audio focus. onCreate and onStartCommand both call startForegroundNotification,
 * which keeps running its body until startForeground succeeds. That body creates the channel,
 * builds the RemoteViews, has bindToolbarButtons register a receiver for the button broadcasts,
 * and posts a one-shot focus request. Each tap reaches that receiver, which logs it, stores the
 * action, closes the notification shade and opens the matching screen. AudioFocusTask requests
 * focus on a background thread, and its listener requests it again after losses through the
 * scheduler; onDestroy undoes all of this.
 */
package audio.bible.free.swiftlegions;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import audio.bible.free.R;
import audio.bible.free.YamweCountr;
import audio.bible.free.lesserampru.JerusBondag;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.lesserampru.ShallProph;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class XynqrMagistr extends Service {

	public String channelId;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	private Context appContext;
	/**
	 * Periodic focus retry started on a permanent focus loss. It is cancelled on regain, on a
	 * granted request and in onDestroy.
	 */
	private Future<?> scheduledTask;
	private ToolbarHandler handler;
	private ScheduledExecutorService scheduler;
	/**
	 * Pending 5 s focus request. It is kept so it can be removed, and so it is posted only once.
	 */
	private Runnable delayedRunnable;
	/**
	 * Set only after startForeground succeeds. A failed attempt leaves it false, so the next start
	 * command tries again.
	 */
	private boolean foregroundStarted = false;
	private AudioFocusTask focusTask;
	private BroadcastReceiver buttonReceiver;
	private final AppHelper helper = AppHelper.INSTANCE;
	private final Analytics analytics = Analytics.INSTANCE;

	public XynqrMagistr() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundNotification(this);
		// START_STICKY asks the system to recreate the service after it is killed. The call above
		// does nothing once the notification is up.
		return Service.START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		
		// The task, scheduler and handler are built only when audio focus is enabled at creation.
		// The handler binds to the thread running onCreate, the main thread, so the delayed
		// request is posted there.
		if (helper.isAudioFocusEnabled(this)) {
			focusTask = new AudioFocusTask(this);
			scheduler = Executors.newSingleThreadScheduledExecutor();
			handler = new ToolbarHandler(this);
		}

		startForegroundNotification(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown releases focus, marks the toolbar stopped, and unregisters the receiver from
		// the same application context that registered it. It then removes the pending request,
		// cancels the periodic retry and stops the scheduler.
		if (audioManager != null && focusListener != null) {
			audioManager.abandonAudioFocus(focusListener);
		}
		
		helper.setToolbarServiceRunning(getApplicationContext(), false);
		if (buttonReceiver != null) {
			getApplicationContext().unregisterReceiver(buttonReceiver);
		}
		if (handler != null && delayedRunnable != null) {
			handler.removeCallbacks(delayedRunnable);
		}
		cancelScheduled();
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Swiping the task away marks the service stopped, turns the toolbar setting off and
		// removes the pending focus request. The receiver and scheduler are left for onDestroy.
		helper.setToolbarServiceRunning(getApplicationContext(), false);
		helper.setToolbarEnabled(getApplicationContext(), false);
		if (handler != null && delayedRunnable != null) {
			handler.removeCallbacks(delayedRunnable);
		}
	}

	@SuppressLint("UnspecifiedImmutableFlag")
	public void bindToolbarButtons(RemoteViews views, Context context) {
		// Each button sends a broadcast whose action names its target screen; setPackage keeps the
		// broadcast inside this app.
		Intent buttonOne = new Intent("Bible");
		Intent buttonTwo = new Intent("Favorites");
		Intent buttonThree = new Intent("Notes");
		Intent buttonFour = new Intent("Daily");
		Intent buttonFive = new Intent("Random");
		Intent buttonSix = new Intent("Settings");

		String packageName = context.getPackageName();
		buttonOne.setPackage(packageName);
		buttonTwo.setPackage(packageName);
		buttonThree.setPackage(packageName);
		buttonFour.setPackage(packageName);
		buttonFive.setPackage(packageName);
		buttonSix.setPackage(packageName);

		int pendingFlags = pendingIntentFlags();
		// All six share request code 1, yet they stay distinct PendingIntents because their
		// actions differ.
		PendingIntent pendingButtonOne =
				PendingIntent.getBroadcast(context, 1, buttonOne, pendingFlags);
		PendingIntent pendingButtonTwo =
				PendingIntent.getBroadcast(context, 1, buttonTwo, pendingFlags);
		PendingIntent pendingButtonThree =
				PendingIntent.getBroadcast(context, 1, buttonThree, pendingFlags);
		PendingIntent pendingButtonFour =
				PendingIntent.getBroadcast(context, 1, buttonFour, pendingFlags);
		PendingIntent pendingButtonFive =
				PendingIntent.getBroadcast(context, 1, buttonFive, pendingFlags);
		PendingIntent pendingButtonSix =
				PendingIntent.getBroadcast(context, 1, buttonSix, pendingFlags);

		IntentFilter filter = new IntentFilter();
		filter.addAction("Bible");
		filter.addAction("Favorites");
		filter.addAction("Notes");
		filter.addAction("Daily");
		filter.addAction("Random");
		filter.addAction("Settings");
		// A retried start registers anew, so the receiver of the try before is dropped first.
		if (buttonReceiver != null) {
			context.unregisterReceiver(buttonReceiver);
		}
		buttonReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					analytics.logEvent(ctx, "Toolbar", "Action", action);
					ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					// Stores the tapped action under ExtraData before any screen opens.
					helper.getPreferences(getApplicationContext(), this.getClass().getSimpleName()).edit().putString("ExtraData", action).apply();

                    Intent activityIntent = null;
					// Until the app is ready, every tap opens ShallProph, which receives the
					// action name as the Action extra.
					if (!helper.isAppReady(getApplicationContext())) {
						activityIntent = new Intent(ctx.getApplicationContext(), ShallProph.class);
						activityIntent.putExtra("Action", intent.getAction());
					} else {
						switch (action) {
							case "Bible":
								activityIntent = new Intent(ctx.getApplicationContext(), YamweCountr.class);
								break;
							case "Favorites":
								activityIntent = new Intent(ctx.getApplicationContext(), FavoritesActivity.class);
								break;
							case "Notes":
								activityIntent = new Intent(ctx.getApplicationContext(), NotesActivity.class);
								break;
							case "Daily":
								activityIntent = new Intent(ctx.getApplicationContext(), JerusBondag.class);
								ArrayList<String> data = helper.getDailyVerse(ctx);
								// Values come from fixed positions in the daily-verse list: 0 to
								// ChapQuant, 1 to v_text, 2 to b_id, 3 to b_name, 4 to v_number, 5
								// to c_number and 7 to imgBg; index 6 is not read. An empty list
								// opens the screen without extras.
								if (data.size() > 0) {
									int chaptersOfDay = Integer.parseInt(data.get(0));
									String verseDaily = data.get(1);
									int chapterBible = Integer.parseInt(data.get(2));
									String bookTitle = data.get(3);
									int verseNumber = Integer.parseInt(data.get(4));
									int chapterNumber = Integer.parseInt(data.get(5));
									int imgBg = Integer.parseInt(data.get(7));
									activityIntent.putExtra("ChapQuant", chaptersOfDay);
									activityIntent.putExtra("v_text", verseDaily);
									activityIntent.putExtra("b_name", bookTitle);
									activityIntent.putExtra("v_number", verseNumber);
									activityIntent.putExtra("c_number", chapterNumber);
									activityIntent.putExtra("b_id", chapterBible);
									activityIntent.putExtra("imgBg", imgBg);
									activityIntent.putExtra("from", "daily");
								}
								break;
							// Random opens the same screen as Daily, but with no extras.
							case "Random":
								activityIntent = new Intent(ctx.getApplicationContext(), JerusBondag.class);
								break;
							case "Settings":
								activityIntent = new Intent(ctx.getApplicationContext(), ThrougFaces.class);
								break;
						}
					}

					if (activityIntent != null) {
						// NEW_TASK is required to start an activity from a receiver rather than
						// from an activity. CLEAR_TOP closes any screens stacked above an existing
						// instance of the target.
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(activityIntent);
					}
				}
			}
		};
		// From Android 13 the receiver is registered as not exported, so only this app's
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(buttonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(buttonReceiver, filter);
		}

		views.setOnClickPendingIntent(R.id.xspicesIssacha, pendingButtonOne);
		views.setOnClickPendingIntent(R.id.qdistuDagon, pendingButtonTwo);
		views.setOnClickPendingIntent(R.id.bfastedPacifie, pendingButtonThree);
		views.setOnClickPendingIntent(R.id.znfxtsMkvx, pendingButtonFour);
		views.setOnClickPendingIntent(R.id.mgrapeUzndc, pendingButtonFive);
		views.setOnClickPendingIntent(R.id.uspeakinInconti, pendingButtonSix);
	}

	@SuppressLint("UnspecifiedImmutableFlag")
	private void startForegroundNotification(Context context) {
		if (!foregroundStarted) {
			// Order matters here. The channel id must be set before createNotificationChannel
			// reads it, and the channel must exist before a notification is built on it.
			channelId = getPackageName() + ".toolbarService";
			createNotificationChannel();
			Intent notificationIntent = new Intent(context, YamweCountr.class);
			int resourceView;
			// API 21 and up use one toolbar layout; older releases use another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				resourceView = R.layout.solomo_destr;
			} else {
				resourceView = R.layout.prepar_cpuiy;
			}
			RemoteViews views = new RemoteViews(context.getPackageName(), resourceView);

			// The buttons are bound with the application context, so the receiver is registered
			// there.
			bindToolbarButtons(views, getApplicationContext());

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, pendingIntentFlags());
			Notification notification =
					new NotificationCompat.Builder(context, channelId)
							.setContentTitle(getResources().getString(R.string.lchektUttermo))
							.setSmallIcon(R.drawable.ic_notification)
							.setContentIntent(pendingIntent)
							.setSound(null)
							.setPriority(Notification.PRIORITY_DEFAULT)
							.setContent(views)
							.build();
			// The same views are used for the expanded form, so the toolbar looks the same
			// collapsed and expanded.
			notification.bigContentView = views;
			try {
				startForeground(8528, notification);
				foregroundStarted = true;
			} catch (Exception e) {
				// A refused startForeground is logged. The service still marks itself running and
				// goes on to schedule the focus request below.
				analytics.logEvent(context, "Tool service", "User country", "Error: " + e.toString());
			}
			helper.setToolbarServiceRunning(getApplicationContext(), true);

			if (helper.isAudioFocusEnabled(context) && delayedRunnable == null) {
				Runnable compatRunnable = new Runnable() {
					@Override
					public void run() {
						focusTask.execute();
					}
				};

				// Focus is requested once, 5000 ms after the first start. The runnable is kept so
				// onDestroy and onTaskRemoved can remove it.
				handler.postDelayed(compatRunnable, 5000);
				delayedRunnable = compatRunnable;
			}
		}
	}

	/**
	 * Creates the low-importance channel on Android 8 and later; earlier releases have no channels
	 * and skip it.
	 */
	public void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String serviceChan = getPackageName() + ".service";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel serviceChannel = new NotificationChannel(channelId, serviceChan, importance);
			NotificationManager manager = getSystemService(NotificationManager.class);
			if (manager != null) {
				manager.createNotificationChannel(serviceChannel);
			}
		}
	}

	/**
	 * Marks the toolbar and tap intents immutable from API 23, where the flag exists; older
	 * releases get no flags.
	 */
	private static int pendingIntentFlags() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return PendingIntent.FLAG_IMMUTABLE;
		}
		return 0;
	}

	private void cancelScheduled() {
		if (scheduledTask != null) {
			scheduledTask.cancel(true);
		}
	}

	/**
	 * Only a stored phone state is cleared: it becomes none and the saved audio state is restored.
	 */
	private void clearPhoneState() {
		if (helper.getAudioState(getApplicationContext()).equals("phone")) {
			helper.setAudioState(getApplicationContext(), "none");
			helper.restoreAudioState(appContext.getApplicationContext());
		}
	}

	/**
	 * Records music first and phone second, so an active call wins when both are true.
	 */
	private void updateMediaState() {
		if (audioManager.isMusicActive()) {
			helper.setAudioState(getApplicationContext(), "music");
		}
		if (helper.isCallActive(0)) {
			helper.setAudioState(getApplicationContext(), "phone");
		}
	}

	/**
	 * Adds an audio mode check: in-call or communication mode also counts as phone, even when no
	 * call is reported.
	 */
	private void refreshAudioState() {
		updateMediaState();

		int currentAudioMode = audioManager.getMode();
		if ((currentAudioMode == AudioManager.MODE_IN_CALL) || (currentAudioMode == AudioManager.MODE_IN_COMMUNICATION)) {
			helper.setAudioState(getApplicationContext(), "phone");
		}
	}

	private static class ToolbarHandler extends Handler {

		public ToolbarHandler(XynqrMagistr ta) {
			WeakReference<XynqrMagistr> mActivity = new WeakReference<>(ta);
		}
	}

	/**
	 * Requests focus on a background thread. An AsyncTask can run only once, so every retry builds
	 * a new instance.
	 */
	@SuppressWarnings("deprecation")
	private class AudioFocusTask extends AsyncTask<Void, Void, Void> {

		AudioFocusTask(XynqrMagistr context) {
			WeakReference<XynqrMagistr> contextWeakReference = new WeakReference<>(context);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			AudioManager.OnAudioFocusChangeListener listenerFocus;
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			if (audioManager != null) {
				int result;
				// Focus is requested only when no call is active and no music is playing;
				// otherwise the task ends without setting a listener.
				if (!helper.isCallActive(0)) {
					if (!audioManager.isMusicActive()) {
						listenerFocus = new AudioManager.OnAudioFocusChangeListener() {

							@Override
							public void onAudioFocusChange(int focusChange) {
								switch (focusChange) {
									case AudioManager.AUDIOFOCUS_GAIN:
										// On regain, the periodic retry stops and a stored phone
										// state is cleared.
										cancelScheduled();
										clearPhoneState();
										break;
									case AudioManager.AUDIOFOCUS_LOSS:
										// On a permanent loss, focus is released and a retry runs
										// every 60 s, first after 60 s, until regain cancels it.
										audioManager.abandonAudioFocus(focusListener);
										scheduledTask = scheduler.scheduleWithFixedDelay(this::resumeFocus, 60, 60, TimeUnit.SECONDS);
										break;
									case AudioManager.AUDIOFOCUS_NONE:
										// AUDIOFOCUS_NONE replaces the current task with a fresh
										// one, which requests focus again.
										focusTask.cancel(true);
										focusTask = new AudioFocusTask(XynqrMagistr.this);
										focusTask.execute();
										break;
									case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
										// After a transient loss, audio state is re-read once 5 s
										// later on the service's scheduler.
										scheduler.schedule(this::delayedRefresh, 5000, TimeUnit.MILLISECONDS);
										break;
								}
							}

							// Each periodic retry refreshes the recorded audio state, then starts
							// a new focus request.
							private void resumeFocus() {
								updateMediaState();
								focusTask.cancel(true);
								focusTask = new AudioFocusTask(XynqrMagistr.this);
								focusTask.execute();
							}

							private void delayedRefresh() {
								refreshAudioState();
							}
						};

						focusListener = listenerFocus;

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

							AudioFocusRequest focusRequest;
							final Object focusLock = new Object();
							// The request is made as voice-communication speech and accepts
							// delayed gain. A delayed result matches neither case below, and the
							// later grant arrives in the listener as AUDIOFOCUS_GAIN.
							AudioAttributes playbackAttributes = new AudioAttributes.Builder()
									.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
									.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
									.build();

							focusRequest =
									new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
											.setAudioAttributes(playbackAttributes)
											.setAcceptsDelayedFocusGain(true)
											.setOnAudioFocusChangeListener(focusListener)
											.build();
							synchronized (focusLock) {
								result = audioManager.requestAudioFocus(focusRequest);
								switch (result) {
									case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
										break;
									case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
										cancelScheduled();
										clearPhoneState();
										break;
								}
							}
						} else {
							// Before Android 8, focus is requested on the voice-call stream with
							// the same listener.
							result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
							switch (result) {
								case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
									break;
								case AudioManager.AUDIOFOCUS_GAIN:
									cancelScheduled();
									clearPhoneState();
									break;
							}
						}
					}
				}
			}
			return null;
		}
	}
}
