package com.valsato.cotf.hycotfhome.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of every screen: keeps the screen height in pixels, which the app grids size their items
 * from.
 */
public class BaseActivity extends Activity {

    protected int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        height = getResources().getDisplayMetrics().heightPixels;
    }
}
