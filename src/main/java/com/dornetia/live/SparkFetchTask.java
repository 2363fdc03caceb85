/*
 * Downloads spark data for a list of symbols with OkHttp off the main thread and returns the raw
 * body text to a SparkCallback on the main thread. onSuccess receives the body; onFailure runs on
 * an I/O error, a non-success status or a missing body.
 */
package com.dornetia.live;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class SparkFetchTask extends AsyncTask<String, Void, String> {

    public interface SparkCallback {
        void onSuccess(String response);
        void onFailure();
    }

    private SparkCallback listener;

    public SparkFetchTask(SparkCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // The symbols are appended to the query unchanged, so the caller passes them already
        // joined in the form the service expects.
        String symbols = params[0];
        String url = "https://query1.finance.yahoo.com/v7/finance/spark?symbols=" + symbols;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = client.newCall(request).execute()) {

            // When isSuccessful() is false, null is returned and onPostExecute reports it as onFailure.
            if (!response.isSuccessful()) {
                return null;
            }

            ResponseBody body = response.body();
            return body != null ? body.string() : null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            listener.onSuccess(result);
        } else {
            listener.onFailure();
        }
    }
}
