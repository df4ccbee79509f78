package com.renvifen.mediapack.allvideo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 预加载X5内核
 */
public class AdvanceLoadX5Service extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting X5 setup when the service is created warms the kernel before any web screen
        // needs it.
        QbSdk.initX5Environment(getApplicationContext(), new X5InitCallback(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
