/*
 * Lets the user request a password reset by email. The activity hosts a fragment whose button
 * sends the trimmed address and the device language to a ResetPassword task, then shows a success
 * or failure overlay depending on the reply. The activity hands its application context and launch
 * intent to the fragment before adding it, and adds it only on first creation. Both overlays start
 * hidden, and each show method hides the other overlay, so at most one is visible.
 */
package com.cyritor.cylalio.takemything;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.ResetPassword;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        intent = getIntent();
        super.onCreate(savedInstanceState);
        Context context=getApplicationContext();
        setContentView(R.layout.activity_reset_password);

        PlaceholderFragment placeholderFragment=new PlaceholderFragment();

        placeholderFragment.setContext(context);
        placeholderFragment.setIntent(intent);

        // Only on first creation: after recreation the fragment manager restores the fragment it
        // already holds, so adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, placeholderFragment)
                    .commit();
        }
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);

            successOverlay = (RelativeLayout) rootView.findViewById(R.id.successOverlay);
            failureOverlay = (RelativeLayout) rootView.findViewById(R.id.failureOverlay);

            // Both overlays start hidden and appear only once showFailMessage or
            // showSuccessMessage makes one visible.
            successOverlay.setVisibility(View.GONE);
            failureOverlay.setVisibility(View.GONE);

            Button resetPasswordButton = (Button) rootView.findViewById(R.id.resetPasswordButton);

            final EditText emailText = (EditText) rootView.findViewById(R.id.emailTextInput);

            params = new String[8];

            // set on click event of button
            resetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Fallback language code, kept if the locale lookup below throws.
                    String _lang = "it";


                    try {

                        _lang = Locale.getDefault().getLanguage();


                    } catch (Exception e) {
                    }

                    String email = emailText.getText().toString().trim();


                    // A blank or whitespace-only entry never reaches the task; it shows the
                    // enter_email message instead.
                    if (email.length()==0) {

                        showFailMessage(getString(R.string.enter_email));

                    } else {

                        // reset password
                        ResetPassword resetPassword=new ResetPassword(v.getContext());

                        params=new String[2];

                        resetPassword.setContext(v.getContext());

                        // Task parameters by position: index 0 is the trimmed email, index 1 the
                        // language code, e.g. an English-locale device sends "en" at index 1.
                        params[0]=email;

                        params[1]=_lang;


                        resetPassword.setListener(new OnTaskCompleted() {
                            @Override
                            public void onTaskCompleted() {


                            }

                            // Receives the raw reply text: an empty string counts as a network
                            // error, while a non-empty one must be a JSON object whose boolean
                            // valid_data decides between success and failure.
                            @Override
                            public void onTaskCompleted(String results) {


                                Log.w("ResetPasswordActivity", "Reset password result: "+results);

                                // A screen left or rotated meanwhile has no form to show it on.
                                if (!isAdded()) return;

                                // Worked cases: {"valid_data":true} shows reset_password_success;
                                // {"valid_data":false}, a body that is not JSON, or an object
                                // without valid_data (getBoolean throws) shows
                                // reset_password_failure; an empty string shows network_error.
                                if (results.length()>0)
                                {
                                    // an unparsable response counts as invalid data
                                    boolean valid_data=false;

                                    try {

                                        JSONObject jsonObject=new JSONObject(results);

                                        valid_data=jsonObject.getBoolean("valid_data");

                                    } catch (JSONException e) {

                                    }

                                    if (valid_data)
                                    {

                                        showSuccessMessage(getString(R.string.reset_password_success));

                                    }
                                    else
                                    {
                                        showFailMessage(getString(R.string.reset_password_failure));

                                    }

                                }
                                else
                                {
                                    showFailMessage(getString(R.string.network_error));

                                }
                            }
                        });

                        resetPassword.execute(params);

                    }
                }
            });


            return rootView;
        }
        /**
         * Stored by setContext from the activity; the click handler uses the clicked view's
         * context instead.
         */
        Context context;
        /**
         * Replaced with a fresh two-element array on each click, so a later click builds its own
         * array rather than refilling one a running task already received.
         */
        String[] params;

        public void setContext(Context context) {
            this.context=context;
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * Called by the activity before the fragment is added; getIntent returns whatever was set,
         * or null if this was not called.
         */
        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        RelativeLayout successOverlay;
        RelativeLayout failureOverlay;

        private Intent intent;

        /**
         * Hides the success overlay first so only the failure overlay shows, fills in its message
         * and wires its buttons; the listeners are reassigned on every call, replacing the earlier
         * ones.
         */
        private void showFailMessage(String message) {

            successOverlay.setVisibility(View.GONE);

            TextView messageTextView=(TextView)failureOverlay.findViewById(R.id.messageTextView);

            TextView OkButton= (TextView) failureOverlay.findViewById(R.id.OkButton);
            ImageView bgOverlay= (ImageView) failureOverlay.findViewById(R.id.bgOverlay);

            messageTextView.setText(message);

            // A click listener, even an empty one, makes the background clickable, so taps on it
            // are consumed instead of reaching the form beneath the overlay.
            bgOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            OkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    failureOverlay.setVisibility(View.GONE);
                }
            });

            failureOverlay.setVisibility(View.VISIBLE);

        }

        /**
         * Mirror of showFailMessage for the success overlay: it hides the failure overlay, sets
         * the text, stops clicks on the background from reaching the form and lets OkButton
         * dismiss the overlay.
         */
        void showSuccessMessage(String message) {

            failureOverlay.setVisibility(View.GONE);

            TextView messageTextView=(TextView)successOverlay.findViewById(R.id.messageTextView);

            TextView OkButton= (TextView) successOverlay.findViewById(R.id.OkButton);

            ImageView bgOverlay= (ImageView) successOverlay.findViewById(R.id.bgOverlay);


            messageTextView.setText(message);

            bgOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            OkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    successOverlay.setVisibility(View.GONE);
                }
            });

            successOverlay.setVisibility(View.VISIBLE);
        }

    }
}
