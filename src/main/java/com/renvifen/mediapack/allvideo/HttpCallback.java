/*
 * Result hook for the network tasks: true with the decrypted text, or false with null.
 */
package com.renvifen.mediapack.allvideo;

public interface HttpCallback {
    void onResult(boolean success, String response);
}
