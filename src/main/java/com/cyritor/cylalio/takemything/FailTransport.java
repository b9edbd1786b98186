package com.cyritor.cylalio.takemything;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by TransportHandler when the server refuses a trip. It says so and leads back to the
 * trip form.
 */
public class FailTransport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fail_transport);

        Button backToTransportButton = (Button) findViewById(R.id.backToTransportButton);
        backToTransportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), TransportActivity.class);
                intent.putExtra(getString(R.string.editTransport), "false");
                startActivity(intent);
                finish();
            }
        });
    }
}
