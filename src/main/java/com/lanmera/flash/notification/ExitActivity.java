package com.lanmera.flash.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by Back on the main screen. Leaving closes the whole task; staying, or Back, returns to
 * Main2Activity beneath.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        int[] images = {R.drawable.app_one, R.drawable.app_two, R.drawable.app_three};
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new GridViewAdapter(this, getResources().getStringArray(R.array.apps), images));
    }

    public void leave(View v) {
        finishAffinity();
    }

    public void stay(View v) {
        finish();
    }
}
