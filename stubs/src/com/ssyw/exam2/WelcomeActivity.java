package com.ssyw.exam2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the welcome page of another program (com.ssyw.exam2), which the app opens as its
 * fallback page: it only says which page it is.
 */
public class WelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("com.ssyw.exam2 的欢迎页（另一个程序的页面）");
        setContentView(text);
    }
}
