/*
 * Exit confirmation screen whose two buttons are wired in onCreate.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrebex.photo3deffecteditor.R;

/**
 * Asks whether to exit: yes closes the app, no goes back to the home screen.
 */
public class ExitPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_page);

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and every activity below it in the task with the same
                // affinity, so the app's back stack closes.
                finishAffinity();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity and then finishes this screen, so back from the home screen
                // does not return here.
                startActivity(new Intent(ExitPageActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
