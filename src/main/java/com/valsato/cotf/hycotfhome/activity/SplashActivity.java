/*
 * Shows the splash layout, then after 200 ms opens DefaultAppActivity and finishes itself so Back
 * does not return to the splash.
 */
package com.valsato.cotf.hycotfhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.valsato.cotf.hycotfhome.R;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView image = findViewById(R.id.image_splash);
        // Posting on the image delays the switch until the view's message queue runs it.
        image.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this,DefaultAppActivity.class);
                startActivity(intent);
                finish();
            }
        },200);
    }

}
