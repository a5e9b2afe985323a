/*
 * Drives one page of a multi-page permission onboarding flow. newInstance gives each instance a
 * position, which indexes the parallel resource arrays that onViewCreated uses to fill the layout.
 * Tapping the image or the action text asks for the permission, or opens the settings screen, tied
 * to that page's title. The current page's title id is kept in the application object as the
 * permission step: a fragment reads it in onCreate, replays that step's action when it becomes
 * visible, then records its own page's step. Permission results come back through EasyPermissions
 * callbacks and onActivityResult, which log analytics and show a toast on refusal.
 */
package app.onboarding.permissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class PermissionSlideFragment extends Fragment implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks
{
	/**
	 * Parallel arrays indexed by slide position: entry i of each one belongs to the same slide, so
	 * all four need the same length and order, and slidePosition must stay below seven. The title
	 * id also serves as the step key compared in applyPermissionAction, setUserVisibleHint and
	 * handleSlideAction.
	 */
	private static final int[] titleIds = {R.string.slide_title_intro,
			                                   R.string.slide_title_info,
			                                   R.string.slide_title_phone_state,
			                                   R.string.slide_title_overlay,
			                                   R.string.slide_title_autostart,
			                                   R.string.slide_title_background_start,
			                                   R.string.slide_title_finish};
	/**
	 * The autostart and background-start slides share one description string.
	 */
	private static final int[] descriptionIds = {R.string.slide_description_intro,
			                                            R.string.slide_description_info,
			                                            R.string.slide_description_phone_state,
			                                            R.string.slide_description_overlay,
			                                            R.string.slide_description_background,
			                                            R.string.slide_description_background,
			                                            R.string.slide_description_finish};
	private static final int[] imageIds = {R.drawable.slide_image_intro,
			                                       R.drawable.slide_image_info,
			                                       R.drawable.slide_image_phone_state,
			                                       R.drawable.slide_image_overlay,
			                                       R.drawable.slide_image_autostart,
			                                       R.drawable.slide_image_background_start,
			                                       R.drawable.slide_image_finish};
	private static final int[] backgroundIds = {R.drawable.slide_background,
			                                            R.drawable.slide_background,
			                                            R.drawable.slide_background,
			                                            R.drawable.slide_background,
			                                            R.drawable.slide_background,
			                                            R.drawable.slide_background,
			                                            R.drawable.slide_background};
	private final Analytics analytics = Analytics.INSTANCE;
	private final SlideHandler handler = new SlideHandler(this);
	private final AppHelper permissionHelper = AppHelper.INSTANCE;
	/**
	 * Title string id of the step read from the application in onCreate; 0 matches no title, so
	 * applyPermissionAction does nothing with it.
	 */
	private int savedStep = 0;
	private int slidePosition;
	private Context context;
	private int fontSize;
	private SharedPreferences prefs;
	/**
	 * Any posted callback is taken off the handler on pause, on destroy and before each slide
	 * action.
	 */
	private Runnable pendingRunnable;

	/**
	 * Arguments go into a Bundle rather than a constructor so they survive the fragment being
	 * recreated; onCreate reads slider-position back.
	 */
	public static PermissionSlideFragment newInstance(final int sliderPosition, final int sliderQuantity)
	{
		final PermissionSlideFragment frag = new PermissionSlideFragment();
		final Bundle args = new Bundle();
		args.putInt("slider-position", sliderPosition);
		args.putInt("slider-quantity", sliderQuantity);
		frag.setArguments(args);
		return frag;
	}

	private void requestPhoneStatePermission()
	{
		// Request code 35 is what onPermissionsGranted and onPermissionsDenied match to log the
		// phone-state outcome; when the permission is already held, nothing is requested.
		if(!pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, "android.permission.READ_PHONE_STATE"))
		{
			pub.devrel.easypermissions.EasyPermissions.requestPermissions(permissionHelper.createPermissionRequest(context, this, 35, "android.permission.READ_PHONE_STATE"));
		}
	}

	/**
	 * Replays the action of a saved step, where step is a title string id rather than a position.
	 * Unlike handleSlideAction, its overlay branch logs no analytics.
	 */
	private void applyPermissionAction(final int step)
	{
		if(step == R.string.slide_title_phone_state)
		{
			requestPhoneStatePermission();
		}
		else if(step == R.string.slide_title_overlay)
		{
			permissionHelper.requestOverlayPermission(context, this);
		}
		else if(step == R.string.slide_title_autostart)
		{
			// Only the first intent the package manager can resolve is launched, and the flags are
			// written only then; if none resolves, nothing is started or stored.
			for(final Intent intent : permissionHelper.autostartIntents)
			{
				if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
				{
					startActivity(intent);
					if(prefs != null)
					{
						prefs.edit().putInt("chinesePermission", 1).apply();
					}
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
					break;
				}
			}
		}
		else if(step == R.string.slide_title_background_start)
		{
			// Opens the MIUI security center's permission editor for this package by explicit
			// class name; the flags are stored as soon as the activity is started, whatever the
			// user chooses there.
			final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
			startActivity(intent);
			if(prefs != null)
			{
				prefs.edit().putInt("xiaomiPermission", 1).apply();
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	               final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_permission_slide, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(pendingRunnable != null)
		{
			handler.removeCallbacks(pendingRunnable);
		}
		// Resets the shared step so the next fragment created reads 0 and replays nothing.
		savedStep = 0;
		((KirjatSpirit) requireActivity().getApplication()).setPermissionStep(0);
	}

	@Override
	public void setUserVisibleHint(final boolean visible)
	{
		super.setUserVisibleHint(visible);
		if(visible)
		{
			// Position 0 is the intro slide, which neither replays nor records a step.
			if(this.slidePosition > 0)
			{
				// The saved step is replayed before the new step is stored, so it is the step
				// recorded when this fragment was created, not this slide's own.
				applyPermissionAction(savedStep);
				// Store the permission step of the visible slide in the application
				int step = R.string.slide_title_info;
				// The nested checks settle on this slide's own title for info, phone state,
				// overlay and autostart. Example: position 4 fails the first three tests, keeps
				// step as autostart and falls through to the store below; position 5 stores
				// background start and returns; position 6, the finish slide, returns storing
				// nothing.
				if(titleIds[this.slidePosition] != R.string.slide_title_info)
				{
					step = R.string.slide_title_phone_state;
					if(titleIds[this.slidePosition] != R.string.slide_title_phone_state)
					{
						step = R.string.slide_title_overlay;
						if(titleIds[this.slidePosition] != R.string.slide_title_overlay)
						{
							step = R.string.slide_title_autostart;
							if(titleIds[this.slidePosition] != R.string.slide_title_autostart)
							{
								if(titleIds[this.slidePosition] == R.string.slide_title_background_start)
								{
									((KirjatSpirit) requireActivity().getApplication()).setPermissionStep(R.string.slide_title_background_start);
								}
								return;
							}
						}
					}
				}
				((KirjatSpirit) requireActivity().getApplication()).setPermissionStep(step);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(this.pendingRunnable != null)
		{
			this.handler.removeCallbacks(pendingRunnable);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(context != null)
		{
			// Builds the scale from the stored integer as text: fontSize 2 gives "1.2f", parsed as
			// 1.2; 15 gives 1.15; the default 0 gives 1.0.
			permissionHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Background, title, description and image all come from the same array slot.
		view.setBackground(androidx.core.content.ContextCompat.getDrawable(context, backgroundIds[this.slidePosition]));
		final TextView title = view.findViewById(R.id.slide_title);
		final TextView description = view.findViewById(R.id.description);
		final ImageView icon = view.findViewById(R.id.slide_image);
		title.setText(titleIds[this.slidePosition]);
		description.setText(descriptionIds[this.slidePosition]);
		icon.setImageResource(imageIds[this.slidePosition]);
		final TextView skipView = view.findViewById(R.id.slide_action);
		if(skipView != null)
		{
			// The intro slide hides the action, the finish slide relabels it as never ask, and
			// every other slide keeps the layout's default label.
			if(titleIds[slidePosition] == R.string.slide_title_intro)
			{
				skipView.setVisibility(View.GONE);
			}
			else
			{
				if(titleIds[slidePosition] == R.string.slide_title_finish)
				{
					skipView.setText(getString(R.string.slide_action_never_ask));
				}
			}
		}
		if(skipView != null)
		{
			skipView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The label text, not the position, picks the branch: only the finish slide's
					// relabelled action opens the confirmation dialog, while any other slide runs
					// its permission action.
					if(skipView.getText()
					           .toString()
					           .contentEquals(context.getText(R.string.slide_action_never_ask)))
					{
						// The dialog cannot be dismissed by back or an outside touch; the positive
						// button persists neverPermissions and logs it, and the negative button
						// just closes it.
						final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.popupRationaleStyle);
						builder.setTitle(context.getString(R.string.never_permissions_title))
						       .setMessage(context.getString(R.string.never_permissions_message))
						       .setCancelable(false)
						       .setPositiveButton(context.getString(R.string.never_permissions_confirm), new DialogInterface.OnClickListener()
						       {
							       @Override
							       public void onClick(DialogInterface dialogInterface, final int i)
							       {
								       if(prefs != null)
								       {
									       prefs.edit()
									            .putBoolean("neverPermissions", true)
									            .apply();
								       }
								       analytics.logEvent(context,
								                                               "Intro",
								                                               "Click",
								                                               "Never permissions");
							       }
						       })
						       .setNegativeButton(context.getString(R.string.never_permissions_cancel), null)
						       .show();
					}
					else
					{
						handleSlideAction(slidePosition);
					}
				}
			});
		}
		icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleSlideAction(slidePosition);
			}
		});
	}

	/**
	 * Runs the action for the slide at position by looking up its title; the intro, info and
	 * finish titles match no branch and do nothing.
	 */
	public void handleSlideAction(final int position)
	{
		if(pendingRunnable != null)
		{
			this.handler.removeCallbacks(pendingRunnable);
		}
		if(titleIds[position] == R.string.slide_title_phone_state)
		{
			requestPhoneStatePermission();
		}
		else if(titleIds[position] == R.string.slide_title_overlay)
		{
			// Analytics are logged only when the helper reports true; other outcomes are checked
			// when a result comes back to onActivityResult.
			if(permissionHelper.requestOverlayPermission(context, this))
			{
				analytics.logEvent(context,
				                                        "Permission",
				                                        "Overlay",
				                                        "Granted");
			}
		}
		else if(titleIds[position] == R.string.slide_title_autostart)
		{
			for(final Intent intent : permissionHelper.autostartIntents)
			{
				if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
				{
					startActivity(intent);
					if(prefs != null)
					{
						prefs.edit().putInt("chinesePermission", 1).apply();
					}
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
					break;
				}
			}
		}
		else if(titleIds[position] == R.string.slide_title_background_start)
		{
			final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
			startActivity(intent);
			if(prefs != null)
			{
				prefs.edit().putInt("xiaomiPermission", 1).apply();
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list)
	{
		switch(requestCode)
		{
			// Code 25 is logged as location and 35 as phone state; other codes log nothing, but
			// the denial toast shows for any code.
			case 25:
			analytics.logEvent(context,
			                                        "Permission",
			                                        "Location",
			                                        "Denied");
				break;

			case 35:
			analytics.logEvent(context,
			                                        "Permission",
			                                        "State",
			                                        "Denied");
				break;

			default:
				break;
		}
		Toast.makeText(context,
		               String.valueOf(getResources().getText(R.string.permission_denied_message)),
		               Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list)
	{
		// Same code mapping as the denied callback, without a toast.
		switch(requestCode)
		{
			case 25:
			analytics.logEvent(context,
			                                        "Permission",
			                                        "Location",
			                                        "Granted");
				break;

			case 35:
			analytics.logEvent(context,
			                                        "Permission",
			                                        "State",
			                                        "Granted");
				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
	                                       final String[] permissions,
	                                       final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the raw results to the permissions library with this fragment as the receiver,
		// which routes them to onPermissionsGranted or onPermissionsDenied.
		pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity result triggers this check: on API 23 and up it shows the denial toast when
		// overlay drawing is still off, and below 23 it shows nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if(!Settings.canDrawOverlays(context.getApplicationContext()))
			{
				Toast.makeText(context,
				               String.valueOf(getResources().getText(R.string.permission_denied_message)),
				               Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The context is cached once here and used by the later callbacks.
		this.context = getContext();
		if(context != null)
		{
			// The app's one preference store (the name passed is ignored). They stay null when no context is
			// available, which is why every write checks prefs first.
			this.prefs = permissionHelper.getPreferences(context, this.getClass().getSimpleName());
			this.fontSize = prefs.getInt("fontSize", 0);
		}
		// Read before the arguments and kept for setUserVisibleHint to replay.
		this.savedStep = ((KirjatSpirit) requireActivity().getApplication()).getPermissionStep();
		if(getArguments() != null)
		{
			// Without arguments slidePosition stays 0, the intro slide.
			this.slidePosition = getArguments().getInt("slider-position");
			getArguments().getInt("slider-quantity");
		}
	}

	/**
	 * Handler whose only use in this class is removing pending callbacks.
	 */
	private static class SlideHandler extends Handler
	{
		public SlideHandler(final PermissionSlideFragment frag)
		{
			final WeakReference<PermissionSlideFragment> fragment = new WeakReference<>(frag);
		}
	}
}
