/*
 * Shows a splash layout for half a second, then opens MainActivity and finishes itself. The
 * orientation is locked to whatever it was at launch, and the delay runs on a Timer whose task
 * both starts the next screen and cancels the timer.
 */
package com.cyritor.cylalio.takemything;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Splashscreen extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        // Locking to the current orientation means a rotation during the delay does not recreate
        // the activity and schedule a second timer.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {

            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        }

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                startMainActivity();
                // Ends the Timer's thread, which has no other task.
                timer.cancel();
            }
        };
        // Show the splash screen for 0.5 seconds
        timer.schedule(task, 500);

    }

    private void startMainActivity() {


        //show the main activity
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // destroy the splash activity
        finish();
    }
}
