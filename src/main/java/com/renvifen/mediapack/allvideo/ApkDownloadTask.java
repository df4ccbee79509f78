/*
 * Downloads a URL to a local file on a background thread. While it runs, a non-cancelable loading
 * dialog, built from the loading_dialog layout with an animated image, covers the screen.
 * downloadFile streams the body into the file and publishes percentages, which updateProgress
 * writes into the dialog text when showProgress is set. The outcome is reduced to 1 or 0, and
 * onDownloadResult closes the dialog and reports it to the HttpCallback.
 */
package com.renvifen.mediapack.allvideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask {
    String url = null;
    File file;
    HttpCallback callback;
    Dialog loadingDialog;
    TextView tipView;
    boolean showProgress;

    final AppPrefs utils;

    @SuppressLint("InflateParams")
    public ApkDownloadTask(AppPrefs utils, Context context, String url, File file, boolean showProgress, HttpCallback callback) {
        super();
        this.utils = utils;
        this.url = url;
        this.file = file;
        this.callback = callback;
        // An existing file at the target path is deleted when the task is built, before any
        // network access, so after a failed download the old copy is gone as well.
        if (file.exists()) {
            file.delete();
        }
        this.showProgress = showProgress;
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
        tipView = (TextView) view.findViewById(R.id.tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Neither the back key nor an outside tap closes the dialog; onDownloadResult dismisses
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
    }

    @Override
    protected void onPreExecute() {

    }

    protected Integer downloadFile(Void... vs) {
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                byte[] buffer = new byte[1024];
                OutputStream output = new FileOutputStream(file);
                int len = 0;
                long total = conn.getContentLength();
                long downloaded = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                    downloaded += len;
                    // tipView is set in the constructor, so a percentage is published for every
                    // chunk read; whether it is displayed depends on showProgress in
                    // updateProgress.
                    if (tipView != null) {
                        // Float division gives the share of bytes written so far: with total
                        // 2,000,000 and downloaded 500,000 this is 0.25 × 100 = 25. Integer
                        // division would stay at 0 until the last chunk.
                        int progress = (int) ((float) downloaded / (float) total * 100);
                        // An Integer[] is passed as the whole varargs array, so onProgressUpdate
                        // receives an array whose runtime type is Integer[] and its cast succeeds.
                        // A bare Integer would arrive wrapped in an Object[], and the cast would
                        // throw ClassCastException.
                        publishProgress(new Integer[]{progress});
                    }
                }
                output.flush();
                output.close();
                return 1;
            } else {
                return 0; // 获取文件失败
            }
        } catch (MalformedURLException e) {
            // Every failure path, like a non-200 status, maps to 0 without logging anything.
            return 0;
        } catch (ProtocolException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }
    }

    protected void onDownloadResult(Integer result) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (result == 1) {
            // On success the callback receives the text 1; on failure it receives null.
            callback.onResult(true, "" + result);
        } else {
            callback.onResult(false, null);
        }
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        if (showProgress) {
            tipView.setText("正在下载：" + values[0] + "%");
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgress((Integer[]) values);
    }

    @Override
    protected Object doInBackground(Object... vs) {
        return downloadFile();
    }

    @Override
    protected void onPostExecute(Object v) {
        onDownloadResult((Integer) v);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
