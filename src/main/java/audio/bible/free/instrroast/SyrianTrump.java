package audio.bible.free.instrroast;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import app.reader.BibleDatabase;
import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.lesserampru.JerusBondag;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.TurneAntoth;

import java.util.ArrayList;

public class SyrianTrump extends BroadcastReceiver {
    private RemoteViews notificationView;

    @SuppressLint({"WrongConstant", "DefaultLocale"})
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String requestType = intent.getAction();

        if (requestType == null || requestType.equals("")) {
            return;
        }

        AppHelper appHelper = AppHelper.INSTANCE;
        final Context appContext = KirjatSpirit.getAppContext();

        if (!appHelper.isServiceRunning(context)) {
            appHelper.startServices(appContext);
        }


        if (requestType.equals("1")) {
            BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
            bibleDatabase.open();
            ArrayList<String> dailyVerse = bibleDatabase.getDailyVerse();
            Resources resources = context.getResources();
            String channelId = resources.getString(R.string.xojtunSingo);

            if (dailyVerse.size() > 0) {
                String vText = dailyVerse.get(4);
                String bName = dailyVerse.get(3);
                int vNumber = Integer.parseInt(dailyVerse.get(0));
                int cNumber = Integer.parseInt(dailyVerse.get(2));
                int bid = Integer.parseInt(dailyVerse.get(1));
                int chapQuant = bibleDatabase.getChapterCount(bid);

                String notiText = "" + bName + " " + cNumber + ":" + vNumber + " \"" + vText + "\"";
                int imgBg = appHelper.getImageBackground(context);

                appHelper.getPreferences(context, this.getClass().getSimpleName()).edit().putString("dailyVerse", "" + bid + "|" + bibleDatabase.getBookCode(bid) + "|" + cNumber + "|" + vNumber + "|" + imgBg + "|" + chapQuant +"|" + bName + "|" + vText).apply();
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Intent resultIntent = new Intent(context, JerusBondag.class);
                resultIntent.putExtra("ChapQuant", chapQuant);
                resultIntent.putExtra("v_text", vText);
                resultIntent.putExtra("b_name", bName);
                resultIntent.putExtra("v_number", vNumber);
                resultIntent.putExtra("c_number", cNumber);
                resultIntent.putExtra("b_id", bid);
                resultIntent.putExtra("imgBg", imgBg);
                resultIntent.putExtra("from", "daily");

                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                Intent settingsIntent = new Intent(context, TurneAntoth.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                settingsIntent.putExtra("Daily", 1);

                PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), resultIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                PendingIntent settingsPendingIntent = PendingIntent.getActivity(
                        context, (int) System.currentTimeMillis(), settingsIntent,
                        PendingIntent.FLAG_ONE_SHOT);
                NotificationManager mNotificationManager;

                int smallIcon;
                int smallLayout;
                Notification.Builder mBuilder;
                int vType = Build.VERSION.SDK_INT;
                if (vType < Build.VERSION_CODES.LOLLIPOP) {
                    smallIcon = R.drawable.ic_launcher;
                    smallLayout = R.layout.behol_bringin;
                } else {
                    notificationView = new RemoteViews(context.getPackageName(),
                        R.layout.posses_iniqui);
                    notificationView.setTextViewText(R.id.qangryDrtaq, "\"" + vText + "\"");
                    notificationView.setTextViewText(R.id.yrepaireTabern, bName + " "
                        + cNumber + ":" + vNumber);
                    notificationView.setImageViewBitmap(R.id.garaunEvery,
                        AppHelper.INSTANCE.toBitmap(AppHelper.INSTANCE.getBackgroundDrawable(context, imgBg)));
                    notificationView.setOnClickPendingIntent(R.id.daily_settings, settingsPendingIntent);
                    smallIcon = R.drawable.years_carcass;
                    smallLayout = R.layout.writt_appeare;
                }
                @SuppressLint("InflateParams") RemoteViews notificationSmallView = new RemoteViews(context.getPackageName(),
                        smallLayout);
                notificationSmallView.setTextViewText(R.id.qangryDrtaq, "\"" + vText + "\" (+)");
                notificationSmallView.setTextViewText(R.id.yrepaireTabern, bName + " "
                        + cNumber + ":" + vNumber);
                notificationSmallView.setImageViewBitmap(R.id.garaunEvery,
                        AppHelper.INSTANCE.toBitmap(AppHelper.INSTANCE.getBackgroundDrawable(context, imgBg)));

                mBuilder = new Notification.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(
                                context.getResources().getString(
                                        R.string.lchektUttermo))
                        .setContentText(notiText).setAutoCancel(true).setContent(notificationSmallView).setPriority(Notification.PRIORITY_HIGH).setSound(soundUri);

                if (vType >= Build.VERSION_CODES.N) {
                        mBuilder.setCustomBigContentView(notificationView);
                }

                mBuilder.setContentIntent(resultPendingIntent);

                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //For Oreo.
                if (vType >= Build.VERSION_CODES.O) {
                    NotificationChannel mNotiChannel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                    if(mNotificationManager != null){mNotificationManager.createNotificationChannel(mNotiChannel);}
                    mBuilder.setChannelId(channelId);
                }

                Notification mNotification = mBuilder.build();
                if (vType < Build.VERSION_CODES.N && vType >= Build.VERSION_CODES.LOLLIPOP) {
                    mNotification.bigContentView = notificationView;
                }
                if(mNotificationManager != null){mNotificationManager.notify(3010, mNotification);}
            }

            bibleDatabase.close(context.getClass().getSimpleName());

        } else if (requestType.equals("2")) {
            appHelper.startServices(appContext);
        }

    }

}
