package com.belsalix.common.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities that show a support action bar (a Toolbar set with
 * setSupportActionBar).
 */
public class BaseActionBarActivity extends AppCompatActivity {
}
