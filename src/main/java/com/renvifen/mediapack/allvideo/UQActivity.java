package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 常见问题
 */
public class UQActivity extends Activity {

    TextView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a TextView with id back; otherwise the cast or the listener call
        // below fails.
        setContentView(R.layout.activity_question);
        backView = (TextView) findViewById(R.id.back);
        backView.setOnClickListener(new UQFinishClickListener(this));
    }
}
