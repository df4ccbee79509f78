package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * 充值VIP
 */
public class ChargeVIPActivity extends Activity {

    Button chargeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        chargeButton = (Button) findViewById(R.id.charge_btn);
        // The listener gets this activity, so clicks can act on it.
        chargeButton.setOnClickListener(new ChargeClickListener(this));
    }
}
