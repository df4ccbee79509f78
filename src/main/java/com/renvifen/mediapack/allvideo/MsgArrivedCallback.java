package com.renvifen.mediapack.allvideo;

/**
 * Lets MessageCallback store the messages, then has MainActivity's CountHandler update the badge.
 */
class MsgArrivedCallback implements HttpCallback {
    final MessageCallback callback;

    MsgArrivedCallback(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, String response) {
        // Messages are stored first, so the badge update reads the new counts.
        callback.onResult(success, response);
        // This is null when no MainActivity is alive; the badge is then skipped.
        if (MainActivity.countHandler != null) {
            MainActivity.countHandler.sendEmptyMessage(0);
        }
    }
}
