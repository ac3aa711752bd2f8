package com.draronix.calculator.ui.activity;

import android.os.Bundle;

import app.settings.SettingsFragment;

/**
 * Hosts SettingsFragment; it answers 3001 when the premium state changed.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
