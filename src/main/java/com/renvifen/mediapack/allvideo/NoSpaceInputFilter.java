/*
 * An input filter that blocks an insertion of exactly one space or one newline by returning an
 * empty replacement. Returning null accepts anything else unchanged.
 */
package com.renvifen.mediapack.allvideo;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤
 */
class NoSpaceInputFilter implements InputFilter {
    final UserSetActivity activity;

    NoSpaceInputFilter(UserSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // Only a single-character insertion matches here. Pasted text such as "a b" still passes
        // with its space.
        if(source.equals(" ") || source.toString().contentEquals("\n")){
            return "";
        }else{
            return null;
        }
    }
}
