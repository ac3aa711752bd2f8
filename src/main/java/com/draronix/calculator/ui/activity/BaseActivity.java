/*
 * Common superclass for the app's activities, based on AppCompatActivity.
 */
package com.draronix.calculator.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
