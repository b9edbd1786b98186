package com.cyritor.cylalio.takemything;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylalio.takemything.libs.LoginStatus;
import com.cylalio.takemything.libs.PreferenceValues;

/**
 * Home screen: send an object or carry objects. A logged-out user is sent to log in first, with
 * the choice stored as the intention that the login or the registration then follows.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A pushed message with no text of its own is handed in by FirebaseNotificationService.
        String message = getIntent().getStringExtra("fromNotificationMessage");
        if (message != null) {
            TextView notificationMessageText = (TextView) findViewById(R.id.notificationMessageText);
            notificationMessageText.setText(message);
            notificationMessageText.setVisibility(View.VISIBLE);
        }

        Button insertButton = (Button) findViewById(R.id.insertButton);
        Button transportButton = (Button) findViewById(R.id.transportButton);
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm(InsertActivity.class, R.string.editObject, "insert");
            }
        });
        transportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm(TransportActivity.class, R.string.editTransport, "transport");
            }
        });
    }

    private void openForm(Class<?> form, int editExtra, String intention) {
        Intent intent;
        if (LoginStatus.checkLoggedIn()) {
            intent = new Intent(this, form);
            // the forms read this extra without a null check
            intent.putExtra(getString(editExtra), "false");
        } else {
            new PreferenceValues(this).setIntention(intention);
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
    }
}
