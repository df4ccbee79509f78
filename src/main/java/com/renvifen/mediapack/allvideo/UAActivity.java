package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于我们
 */
public class UAActivity extends Activity {

    TextView backView;
    TextView nameView;
    TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        backView = (TextView) findViewById(R.id.back);
        nameView = (TextView) findViewById(R.id.about_name);
        versionView = (TextView) findViewById(R.id.about_version);

        nameView.setText(getString(R.string.app_name));
        String versionName = "";
        // A failed lookup leaves versionName empty, so the label then shows only the prefix.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        versionView.setText("版本：" + versionName);
        backView.setOnClickListener(new UABackClickListener(this));
    }
}
