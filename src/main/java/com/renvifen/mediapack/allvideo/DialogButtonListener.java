/*
 * Two-button dialog callback; PositiveClickListener calls the left method and
 * NegativeClickListener calls the right one.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;

public interface DialogButtonListener {
    public void ButtonLeftListener(Dialog dialog);

    public void ButtonRightListener(Dialog dialog);
}
