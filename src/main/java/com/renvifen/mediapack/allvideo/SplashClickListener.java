/*
 * A click handler that records the index page as opened and then runs the network check and
 * startup.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

/**
 * 启动页点击事件
 */
class SplashClickListener implements View.OnClickListener {
    final Splash splash;

    SplashClickListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View v) {
        AppPrefs.markUserIndexOpened(splash);
        splash.checkNetworkAndStart();
    }
}
