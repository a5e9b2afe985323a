package audio.bible.free.kbazlodgin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.swiftlegions.AppHelper;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum RegistrationClient {
    INSTANCE;

    void sendRegistration(String registrationId, RegistrationCallback cb) {
        RegistrationTask regTask = new RegistrationTask(registrationId, cb);
        regTask.execute();
    }

    static class RegistrationTask extends AsyncTask<String, Void, String> {

        private final RegistrationCallback callback;
        private final String gcm_regid;

        RegistrationTask(String regid, RegistrationCallback cb) {
            gcm_regid = regid;
            callback = cb;
        }

        @Override
        protected String doInBackground(String... params) {
            AppHelper appHelper = AppHelper.INSTANCE;
            Context context = KirjatSpirit.getAppContext();
            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", android.content.Context.MODE_PRIVATE);

            String billingStatus = prefs.getString("purchaseInfo", "");
            int removeAds = prefs.getInt("removeAds", 0);
            String verserver = context.getResources().getString(
                    R.string.nkhcbqMarriag) + "push";

            if (!verserver.endsWith("\\") && !verserver.endsWith("/")) {
                verserver = verserver + "/";
            }
            if (!verserver.startsWith("http://") && !verserver.startsWith("https://")) {
                verserver = "https://" + verserver;
            }


            JSONObject jsnObj = new JSONObject();
            try {

                jsnObj.put("gcm_regid", gcm_regid);
                jsnObj.put("name", appHelper.getDeviceName());
                jsnObj.put("package", context.getPackageName());
                jsnObj.put("version", appHelper.getOsVersion());
                jsnObj.put("language", Locale.getDefault().toString());
                jsnObj.put("country", appHelper.getCountry(context));
                jsnObj.put("ver_code", appHelper.getAppVersion(context));
                jsnObj.put("ver_name", appHelper.getVersionName(context));
                jsnObj.put("source", appHelper.getInstallSource(context));
                jsnObj.put("billing", billingStatus);
                jsnObj.put("fb", appHelper.getSocialStatus(1, context));
                jsnObj.put("tw", appHelper.getSocialStatus(2, context));
                jsnObj.put("ig", appHelper.getSocialStatus(3, context));
                jsnObj.put("wa", appHelper.getSocialStatus(4, context));
                jsnObj.put("ch", appHelper.getSocialStatus(5, context));
                jsnObj.put("ads", removeAds);
                jsnObj.put("uid", appHelper.getUserId(context));
                jsnObj.put("ref", prefs.getString("installReferer", "0"));
                jsnObj.put("debug", appHelper.isDebuggable(context)?1:0);
                jsnObj.put("emulator", appHelper.isEmulator(context)?1:0);


                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);

                HttpClient client = new DefaultHttpClient(httpParams);

                StringEntity params1 = new StringEntity(jsnObj.toString());
                params1.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                String posturl = verserver + "api-user/";

                HttpPost request = new HttpPost(posturl);
                request.setEntity(params1);
                HttpResponse response = client.execute(request);

                String responseString = null;
                try {
                    responseString = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return responseString;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            callback.onResult(result);
        }
    }
}
