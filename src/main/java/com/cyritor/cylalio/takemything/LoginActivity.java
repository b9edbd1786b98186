/*
 * Shows a login form in a nested fragment. Login checks that email and password are not empty,
 * marks each empty field with an error, and passes the two values to LoginUser in the first two
 * slots of a string array. Register opens RegisterActivity with the editRegisteration extra set to
 * "false", and reset password opens ResetPasswordActivity. The activity gives the fragment the
 * application context and the launching intent.
 */
package com.cyritor.cylalio.takemything;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cylalio.takemything.libs.LoginUser;

public class LoginActivity extends AppCompatActivity
{

    Intent intent;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        intent = getIntent();
        super.onCreate( savedInstanceState );

        Context context = getApplicationContext();
        setContentView( R.layout.activity_login );
        // A new fragment is set up on every creation but added only when there is no saved state,
        // so a fragment restored after recreation does not get these setters.
        PlaceholderFragment placeholderFragment = new PlaceholderFragment();
        placeholderFragment.setContext(context);
        placeholderFragment.setIntent(intent);

        if ( savedInstanceState == null )
        {
            getSupportFragmentManager().beginTransaction().add( R.id.container , placeholderFragment ).commit();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * Set by the host; the click handlers use the clicked view's context instead.
         */
        Context context;
        private Intent intent;
        /**
         * Has 8 slots, but only index 0 (email) and index 1 (password) are filled; the same array
         * is reused on each click.
         */
        String[] params;

        public PlaceholderFragment()
        {
        }

        @Override
        public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
        {

            View rootView = inflater.inflate( R.layout.fragment_login , container , false );
            Button loginButton = (Button) rootView.findViewById( R.id.loginButton );
            Button registerButton = (Button) rootView.findViewById( R.id.registerButton );
            Button resetPasswordButton = (Button) rootView.findViewById( R.id.resetPasswordButton );

            final EditText usernameText = (EditText) rootView.findViewById( R.id.emailTextInput );
            final EditText passwordText = (EditText) rootView.findViewById( R.id.passwordInput );

            params = new String[ 8 ];


            loginButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // A new LoginUser is made on each click and bound to the clicked view's
                    // context.
                    LoginUser loginUser = new LoginUser( v.getContext() );

                    loginUser.setContext( v.getContext() );

                    // Both checks run even if the first fails, so each empty field shows its own
                    // error.
                    Boolean validate = true;

                    if ( usernameText.getText().toString().length() == 0 )
                    {
                        usernameText.setError( getResources().getString( R.string.email_required ) );
                        validate = false;
                    }
                    else
                    {
                        usernameText.setError( null );
                    }

                    if ( passwordText.getText().toString().length() == 0 )
                    {
                        passwordText.setError( getResources().getString( R.string.password_required ) );
                        validate = false;
                    }
                    else
                    {
                        passwordText.setError( null );
                    }

                    String username = usernameText.getText().toString();
                    String password = passwordText.getText().toString();

                    if ( validate )
                    {

                        params[ 0 ] = username;    // email
                        params[ 1 ] = password;   // password

                        // Runs only when both fields are non-empty; slots 2 to 7 stay null.
                        loginUser.execute( params );
                    }
                }
            } );

            registerButton.setOnClickListener( new View.OnClickListener()
            {

                @Override
                public void onClick( View v )
                {
                    Intent intent = new Intent( getActivity() , RegisterActivity.class );
                    // Passes the string "false" under the editRegisteration key, the same string
                    // convention InsertActivity uses for its editObject extra.
                    intent.putExtra(getActivity().getApplicationContext()
                                    .getString(R.string.editRegisteration), "false");
                    startActivity( intent );

                }
            } );

            resetPasswordButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    Intent intent = new Intent( getActivity() , ResetPasswordActivity.class );
                    startActivity( intent );
                }
            } );

            return rootView;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }
}
