package audio.bible.free.kbazlodgin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;

public class PrinciAdult extends FirebaseMessagingService {
	private static PrinciAdult instance;
	private final AppHelper appHelper = AppHelper.INSTANCE;
	private final Analytics eventLogger = Analytics.INSTANCE;

	public static PrinciAdult getInstance(){
		if(instance == null) {
			instance = new PrinciAdult();
		}
		return instance;
	}

	@Override
	public void onMessageReceived(RemoteMessage data) {
		String msgType;
        String msgBody;
        String webLink;
        String sourceLink;
        String bigImg;


        msgType = (data.getData().get("Title") != null) ? data.getData().get("Title") : "";
        msgBody = (data.getData().get("Description") != null) ? data.getData().get("Description") : "";
        webLink = (data.getData().get("Link") != null) ? data.getData().get("Link") : "";
        sourceLink = (data.getData().get("Extra") != null) ? data.getData().get("Extra") : "";
        bigImg = (data.getData().get("BigImg") != null) ? data.getData().get("BigImg") : "";



		NotificationHelper.INSTANCE.handleNotification(this, msgType, msgBody, webLink, sourceLink, bigImg);
	}

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

	public void registerFcm(final Context context){

		final SharedPreferences prefs = appHelper.getPreferences(context, getClass().getSimpleName());

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {


                            final String registrationId = task.getResult();

                            int appVersion = appHelper.getAppVersion(context);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("registration_id", registrationId);
                            editor.putInt("appVersion", appVersion);
                            editor.apply();

                            RegistrationCallback cb = new RegistrationCallback() {
                                @Override
                                public void onResult(String result) {
                                    eventLogger.logEvent(context, "Register FCM", result != null ? "Ok" : "Fail", result != null ? "Fine" : "No answer");
                                }
                            };
                            RegistrationClient.INSTANCE.sendRegistration(registrationId, cb);

                        } else {
                            Exception exception = task.getException();
                            //noinspection ConstantConditions
                            eventLogger.logEvent(context, "Register FCM", "Fail",
                                exception.toString());
                        }

                    }
                });
    }
}
