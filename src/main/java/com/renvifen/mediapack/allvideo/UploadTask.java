/*
 * Uploads one file with a token as a multipart/form-data POST on a background thread and returns
 * the decrypted reply to an HttpCallback. The token is encrypted and a loading dialog shown when
 * the task is built. uploadFile writes the file part, then the token part, then the closing
 * boundary. onUploadResult dismisses the dialog and reports the outcome.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UploadTask extends AsyncTask {
    String url = null;
    String token = null;
    File file;
    HttpCallback callback;
    Dialog dialog;

    final AppPrefs utils;

    public UploadTask(AppPrefs utils, Context context, String url, String token, File file, HttpCallback callback) {
        super();
        this.utils = utils;
        this.url = url;
        // Encrypted once here, so the token part of the body carries the encrypted form.
        this.token = AppPrefs.encryptText(token);
        this.file = file;
        this.callback = callback;
        dialog = AppPrefs.showLoadingDialog(context, "请稍候..");
    }

    @Override
    protected void onPreExecute() {

    }

    protected String uploadFile(Void... vs) {
        String requestURL = url;
        // A fresh random UUID per upload separates the parts; it must match the boundary named in
        // the Content-Type header.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n"; // HTTP协议中要求单独一行书写 \r\n
        String CONTENT_TYPE = "multipart/form-data"; // 内容格式类型
        try {
            URL url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20 * 1000); // 20秒
            conn.setConnectTimeout(20 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            // With no file nothing is written and no response is read, so uploadFile returns null
            // and the callback reports failure.
            if (file != null) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                String fileName = file.getName(); // 文件名
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END);
                sb.append(("Content-Type: application/octet-stream" + "; charset=" + "utf-8") + LINE_END);
                sb.append(LINE_END);
                // The part header is written as --UUID, a Content-Disposition line naming field
                // file and the file's name, a Content-Type line, then an empty line, so the file
                // bytes start right after it.
                dos.write(sb.toString().getBytes());
                // 上传文件
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                // A CRLF ends the file bytes before the token part's boundary line.
                dos.write(LINE_END.getBytes());
                dos.writeBytes(PREFIX + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"token\"" + LINE_END + LINE_END + token + LINE_END); // token参数
                // The closing boundary is the usual separator plus a trailing --, which marks the
                // end of the body.
                dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
                dos.flush();
                int resCode = conn.getResponseCode();
                // Non-200 statuses and the silently caught exceptions all end in null.
                if (resCode == HttpURLConnection.HTTP_OK) {
                    return AppPrefs.readStreamToString(conn.getInputStream());
                }
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return null;
    }

    protected void onUploadResult(String response) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Empty text and the literal text null are failures; anything else is decrypted.
        if (TextUtils.isEmpty(response) || response.equals("null")) {
            callback.onResult(false, null);
        } else {
            String decrypted = AppPrefs.decryptText(response);
            callback.onResult(true, decrypted);
        }
    }

    @Override
    protected Object doInBackground(Object... vs) {
        return uploadFile();
    }

    @Override
    protected void onPostExecute(Object v) {
        onUploadResult((String) v);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
