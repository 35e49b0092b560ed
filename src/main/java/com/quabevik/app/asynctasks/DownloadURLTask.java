package com.quabevik.app.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the body at the URL as text. It never returns null: a failure returns its message,
 * which is not JSON, so callers that parse the answer hand it on as a failure.
 */
public class DownloadURLTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "My_DownloadURLTask";

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.d(TAG, "Download failed: " + e);
            return "Download failed: " + e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
