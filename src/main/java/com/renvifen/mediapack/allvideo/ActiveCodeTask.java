/*
 * Sends form-encoded parameters as one POST field on a background thread and hands the decrypted
 * reply to an HttpCallback on the main thread. The constructor encodes the parameters and shows a
 * loading dialog at once. doInBackground runs postRequest, and onPostExecute passes the raw text
 * to onPostResult, which dismisses the dialog and reports success or failure.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

public class ActiveCodeTask extends AsyncTask {
    String url = null;
    String body = null;
    HttpCallback callback;
    Dialog dialog;

    final AppPrefs utils;

    public ActiveCodeTask(AppPrefs utils, Context context, String url, HashMap<String, String> params, HttpCallback callback) {
        super();
        this.utils = utils;
        this.url = url;
        // Encoded once at construction; postRequest prefixes it with the field name, so the whole
        // parameter set travels as a single data= value.
        body = AppPrefs.buildEncodedParams(params);
        this.callback = callback;
        // The dialog is shown when the task is built, not in onPreExecute, so it is on screen even
        // before execute is called.
        dialog = AppPrefs.showLoadingDialog(context, "请稍候..");
    }

    @Override
    protected void onPreExecute() {

    }

    protected String postRequest(Void... vs) {
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            String data = "data=" + body;
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", "" + data.length());
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data.getBytes());
            int resCode = conn.getResponseCode();
            // Any status other than 200, and any of the caught exceptions, falls through to return
            // null, which onPostResult reports as failure.
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                return AppPrefs.readStreamToString(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostResult(String r) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Both an empty body and the literal text null count as failure; only other text is
        // decrypted and reported as success.
        if (TextUtils.isEmpty(r) || r.equals("null")) {
            callback.onResult(false, null);
        } else {
            String decrypted = AppPrefs.decryptText(r);
            callback.onResult(true, decrypted);
        }
    }

    @Override
    protected Object doInBackground(Object... vs) {
        return postRequest();
    }

    @Override
    protected void onPostExecute(Object v) {
        onPostResult((String) v);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
