/*
 * Fetches a list of image names from a server in the background and downloads at most two of them
 * into app-private storage. doInBackground only queues a POST to the string-resource base URL plus
 * "push/img/", sending a request token and the package name. The "img" value in the JSON reply is
 * split on commas, each key is prefixed with "img_", and a name is kept only if no image or file
 * for it is already stored. The first two kept names are fetched as JPEGs limited to 1080 by 1080
 * and written with quality 85 under a ".nomedia" name. Encoding, parse and save errors are logged
 * through Analytics, while network errors end the flow with nothing saved.
 */
package app.reader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.lesserampru.ShallProph;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {

    private final AppHelper appUtils = AppHelper.INSTANCE;
    private final Analytics errorLogger = Analytics.INSTANCE;

    public ImageDownloadTask(ShallProph context) {
        new WeakReference<>(context);
    }


    @Override
    protected Void doInBackground(Void... params) {

        final Context context = KirjatSpirit.getAppContext();

        // This only queues requests; Volley does the network work on its own threads and delivers
        // responses on the main thread, so the task finishes before any reply arrives.
        fetchImageIndex(context);

        return null;
    }


    private void fetchImageIndex(final Context context) {

        // When the device is offline, nothing is requested and nothing is logged.
        if (appUtils.isOnline(context)) {
            String url = context.getResources().getString(R.string.nkhcbqMarriag) + "push/img/";
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Re-read the ISO-8859-1 decoded response as UTF-8.
                                ArrayList<String> imgNames = parseImageNames(context,
                                        URLDecoder.decode(
                                                URLEncoder.encode(response, "iso8859-1"), "UTF-8"));
                                // The names that pass parseImageNames's existence check go
                                // straight to the download step.
                                queueImageDownloads(context, imgNames);

                            } catch (UnsupportedEncodingException e) {
                                errorLogger.logEvent(context, "Save img", "Find img", "Error: " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                // These form parameters become the POST body of the index request.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("request", appUtils.getRequestToken());
                    params.put("from", context.getPackageName());
                    return params;
                }
            };

            // Add it to the RequestQueue
            request.setTag(this);
            // Each call creates a new request queue.
            Volley.newRequestQueue(context).add(request);
        }
    }


    private void queueImageDownloads(Context context, ArrayList<String> imgNames) {

        if (appUtils.isOnline(context)) {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // count starts at 1 and rises only for non-empty names, so at most two requests are
            // queued: for ["img_a", "", "img_b", "img_c"] only img_a and img_b are fetched.
            int count = 1;
            for (String imgName : imgNames) {
                if (imgName != null && !imgName.equals("") && count <= 2) {
                    Request<Bitmap> request = createImageRequest(context,
                            context.getResources().getString(R.string.nkhcbqMarriag)
                                    + "push/img/" + imgName + ".jpg");
                    // Add it to the RequestQueue
                    request.setTag(this);
                    requestQueue.add(request);

                    count++;
                }
            }
        }
    }


    private ImageRequest createImageRequest(final Context context, final String url) {

        // Volley scales the decoded bitmap down to fit within 1080 by 1080, and RGB_565 keeps no
        // alpha channel, using two bytes per pixel.
        return new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap bitmap) {
                        context.getResources().getString(R.string.lchektUttermo);
                        // Takes the text after the last slash, so ".../push/img/img_7.jpg" gives
                        // "img_7.jpg".
                        String imageName = url.substring(url.lastIndexOf('/') + 1);
                        saveBitmap(context, bitmap, imageName);
                    }
                },
                1080,
                1080,
                null,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", appUtils.getRequestToken());
                params.put("from", context.getPackageName());
                return params;
            }
        };
    }


    private void saveBitmap(Context context, Bitmap bitmap, String imageName) {

        // "img_7.jpg" becomes "img_7.nomedia", and the file holds JPEG data under that name;
        // replace changes every "jpg" in the name, not just the extension.
        imageName = imageName.replace("jpg", "nomedia");

        // The name is empty only if the URL ends in a slash; a random name such as
        // "<package>-42.nomedia" is used instead.
        if (imageName.equals("")) {
            String idxPrefix = context.getPackageName();
            imageName = idxPrefix + "-" + AppHelper.INSTANCE.randomInt(1, 10000) + ".nomedia";
        }

        // Checks the bare name and the name with each suffix appended, so a file that already
        // exists is never overwritten.
        if (!appUtils.imageExists(context, imageName) &&
                !appUtils.fileExists(context, imageName + ".jpg") &&
                !appUtils.fileExists(context, imageName + ".nomedia")) {

            try {
                // Mode 0 is Context.MODE_PRIVATE, which writes to the app's private files
                // directory.
                OutputStream out = context.openFileOutput(imageName, 0);

                if (out != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                }
            } catch (Exception e) {
                errorLogger.logEvent(context, "Save img", "Save img", "Error: " + e.toString());
                System.err.println(e.toString());
            }
        }
    }

    /**
     * Returns an empty list if the JSON cannot be parsed, has no keys or lacks "img"; each of
     * these errors is logged.
     */
    public ArrayList<String> parseImageNames(Context context, String json) {

        ArrayList<String> listNames = new ArrayList<>();
        JSONObject jsonObj;
        String images = null;

        try {
            jsonObj = new JSONObject(json);

            if (jsonObj.length() != 0) {
                try {
                    images = String.valueOf(jsonObj.get("img"));
                } catch (JSONException e) {
                    errorLogger.logEvent(context, "Save img", "Parse json img", "Error: " + e.toString());
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            errorLogger.logEvent(context, "Save img", "Parse json img", "Error: " + e.toString());
            e.printStackTrace();
        }

        if (images != null && !images.equals("")) {
            // For example "5,9" yields the candidates "img_5" and "img_9".
            String[] imgArray = images.split(",");
            if (imgArray.length > 0) {
                String imgName;
                for (String imgKey : imgArray) {
                    imgName = "img_" + imgKey;
                    // saveBitmap stores "img_5.jpg" as "img_5.nomedia", and the ".nomedia" check
                    // here finds that file, so an image is not downloaded again.
                    if (!appUtils.imageExists(context, imgName) &&
                            !appUtils.fileExists(context, imgName + ".jpg") &&
                            !appUtils.fileExists(context, imgName + ".nomedia")) {

                        listNames.add(imgName);
                    }
                }
            }
        }

        return listNames;
    }
}
