/*
 * Fetches text with a plain GET on a background thread and passes the decrypted body to an
 * HttpCallback, optionally behind a loading dialog. The constructor encodes the parameters,
 * fetchText builds the final URL and reads the reply, and onFetchResult dismisses any dialog
 * before calling back.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

public class ApiGetTask extends AsyncTask {
    String url = null;
    String params = null;
    HttpCallback callback;
    Dialog dialog;

    final AppPrefs utils;

    public ApiGetTask(AppPrefs utils, Context context, String url, HashMap<String, String> params, boolean showLoading, HttpCallback callback) {
        super();
        this.utils = utils;
        this.url = url;
        this.params = AppPrefs.buildEncodedParams(params);
        this.callback = callback;
        // With showLoading false the dialog stays null, which onFetchResult checks before
        // dismissing.
        if (showLoading) {
            dialog = AppPrefs.showLoadingDialog(context, "请稍候..");
        }
    }

    @Override
    protected void onPreExecute() {

    }

    protected String fetchText(Void... vs) {
        if (!TextUtils.isEmpty(params)) {
            // The parameters are appended with no separator, so the caller's URL must already end
            // with the query prefix, as the nick request's URL ending in data= does. This changes
            // the field itself, and an AsyncTask instance can only be executed once.
            url = url + params;
        }
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                return AppPrefs.readStreamToString(inputStream); // 获取有效的文本数据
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

    protected void onFetchResult(String r) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Unlike the POST tasks, only an empty or null body counts as failure; the text null would
        // be passed to decryptText.
        if (TextUtils.isEmpty(r)) {
            callback.onResult(false, null);
        } else {
            String decrypted = AppPrefs.decryptText(r);
            callback.onResult(true, decrypted);
        }
    }

    @Override
    protected Object doInBackground(Object... vs) {
        return fetchText();
    }

    @Override
    protected void onPostExecute(Object v) {
        onFetchResult((String) v);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
