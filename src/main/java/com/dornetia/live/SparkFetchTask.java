package com.dornetia.live;

import android.os.AsyncTask;

import app.network.c0_2;
import app.network.f0_2;
import app.network.h0_2;
import app.network.i0_2;

import java.io.IOException;

/**
 * Runs the request off the main thread and reports back on the main thread. A null result always
 * means failure, whatever the cause.
 */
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
        // Only the first argument is used. It is appended to the URL as given, so callers must
        // pass the symbols already in query form.
        String symbols = params[0];
        String url = "https://query1.finance.yahoo.com/v7/finance/spark?symbols=" + symbols;

        c0_2 client = new c0_2();
        f0_2 request = new f0_2.a_2()
                .i(url)
                .b();

        try (h0_2 response = client.a(request).execute()) {

            // When P() is false, null is returned and onPostExecute reports it as onFailure.
            if (!response.P()) {
                return null;
            }

            i0_2 body = response.b();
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
