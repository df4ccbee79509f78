/*
 * Ends the splash screen. It stops the loading animation, opens MainActivity and finishes the
 * splash so that Back does not return to it.
 */
package com.renvifen.mediapack.allvideo;

import android.content.Intent;

/**
 * 跳转到MainActivity的Runnable
 */
class SplashToMainTask implements Runnable {
    final Splash splash;

    SplashToMainTask(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        // The animation is cleared before leaving so it stops running on a view that is going
        // away.
        splash.loadingImage.clearAnimation();
        Intent intent = new Intent(splash, MainActivity.class);
        splash.startActivity(intent);
        splash.finish();
    }
}
