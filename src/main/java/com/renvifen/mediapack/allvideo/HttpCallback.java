package com.renvifen.mediapack.allvideo;

public interface HttpCallback {
    void onResponse(boolean success, String response);
}
