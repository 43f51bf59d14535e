package com.example.v8475008.smat.misc.Helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs params[1] (JSON text) to the service address plus the method name in params[0], and hands
 * the reply body to processFinish on the main thread; "" when the service cannot be reached or
 * answers with something other than JSON.
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "HttpAsyncTask";

    /**
     * The one setting for the service's address: this machine, where the stand-in in stubs/ listens.
     */
    public static String serviceUrl = "http://127.0.0.1:8095/";

    private AsyncResponse delegate = null;

    public interface AsyncResponse {
        void processFinish(String output) throws JSONException;
    }

    public HttpAsyncTask(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(params[1].getBytes("UTF-8"));
            os.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            is.close();
            String reply = body.toString("UTF-8");
            // A reply that is not JSON, such as an error page, is no answer either.
            new JSONObject(reply);
            return reply;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            delegate.processFinish(result);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            Utility.dismissProgress();
        }
    }
}
