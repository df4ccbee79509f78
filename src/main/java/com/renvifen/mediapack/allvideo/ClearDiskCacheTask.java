/*
 * Clears Glide's disk image cache for the splash's application context. Glide requires this call
 * to run off the main thread, so run this task on a worker thread.
 */
package com.renvifen.mediapack.allvideo;

import com.bumptech.glide.Glide;

/**
 * 清理磁盘缓存任务 - 清理Glide磁盘缓存
 */
class ClearDiskCacheTask implements Runnable {
    final Splash splash;

    ClearDiskCacheTask(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        Glide.get(splash.getApplicationContext()).clearDiskCache();
    }
}
