package audio.bible.free.kbazlodgin;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.lesserampru.ShallProph;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;

public enum NotificationHelper {
    INSTANCE;
    private SharedPreferences preferences;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    private static NotificationManager notificationManager;

    public void handleNotification(Context context, String msgType, String msgBody, String webLink, String sourceLink,  String bigImg) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if ((msgType == null) || (msgBody == null))
            return;

        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        switch (msgType) {
            case "URI":

                if (appHelper.canOpenLink(context)) {
                    analytics.logEvent(context, "Notification","Received", msgType + " : " + webLink);
                    appHelper.openUrl(context, webLink);
                }
                break;
            case "WEB":
                if (appHelper.canOpenLink(context)) {
                    analytics.logEvent(context, "Notification","Received", msgType + " : " + webLink);
                    Uri weblink = Uri.parse(webLink);
                    Intent intWeb = new Intent(Intent.ACTION_VIEW, weblink);
                    intWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intWeb);
                }
                break;
            case "FOR":
                appHelper.startServices(KirjatSpirit.getAppContext());
                break;
            case "ALA":

                String verTime = preferences.getString("verTime", appHelper.defaultTime());
                String verFreq = preferences.getString("verFreq",
                    "day");
                AppHelper.INSTANCE.scheduleAlarm(1, verTime, context, verFreq, "instrroast.SyrianTrump", 1, "verTime");
                break;

            default:
                analytics.logEvent(context, "Notification","Received", msgType);
                showNotificationWithImage(context, webLink, msgType, msgBody, sourceLink, bigImg);

                break;
        }
    }

    private void showNotificationWithImage(final Context context, final String url, final String title, final String body, final String from, String imageUrl) {

        if(!imageUrl.equals("")) {

            ImageRequest image = new ImageRequest(imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            showNotification(context, url, title, body, from, response);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showNotification(context, url, title, body, from, null);
                        }
                    });

            image.setTag(this);
            Volley.newRequestQueue(context).add(image);
        }else{
            showNotification(context, url, title, body, from, null);
        }

    }

    @SuppressWarnings({"deprecation", "WrongConstant"})
    private void showNotification(Context context, String url, String title, String body, String openIntent, Bitmap bigPicture){

        int smallIcon;

        int vType = Build.VERSION.SDK_INT;

        if(vType < Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.ic_launcher;
        }else{
            smallIcon = R.drawable.pardon_stood;
        }

        Intent resultIntent;
        if(url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            resultIntent = new Intent(Intent.ACTION_VIEW, uri);
        }else{
            resultIntent = new Intent().setClass(context, ShallProph.class);
        }


        resultIntent.putExtra("extranptificationmsg", title);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

         Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap btm = BitmapFactory.decodeResource(context.getResources(), smallIcon);
        Notification.Builder noBuilder;


        Spanned spanText = Html.fromHtml(body);
        if(vType < Build.VERSION_CODES.LOLLIPOP){
            noBuilder = new Notification.Builder(context)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(btm)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(spanText))
                    .setContentText(spanText);

        }else{

            noBuilder = new Notification.Builder(context)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(btm)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(spanText))
                    .setContentText(spanText);

        }

        if(bigPicture!= null){
            noBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture));
        }


        if(vType >= Build.VERSION_CODES.O){
            String notificationChannelIdentifier = context.getResources().getString(R.string.xojtunSingo);
            NotificationChannel mNotiChannel = new NotificationChannel(notificationChannelIdentifier, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager != null){notificationManager.createNotificationChannel(mNotiChannel);}
            noBuilder.setChannelId(notificationChannelIdentifier);
        }

        String alarmState = preferences.getString("verTime", "9:99");

        if (((openIntent != null) && (!openIntent.equals(""))) || (alarmState.equals("9:99"))) {
            notificationManager.notify(895531, noBuilder.build());
        }

    }

}
