/*
 * Nothing here calls setSystemBarColor, so each subclass that wants the white bar must call it
 * itself.
 */
package com.tv165.film;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens: a white status bar with dark icons above the screen's own title bar.
 */
public class BaseActivity extends AppCompatActivity {

    protected void setSystemBarColor() {
        getWindow().setStatusBarColor(Color.WHITE);
        // This sets the whole flag mask, which clears any system UI flags set earlier.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
