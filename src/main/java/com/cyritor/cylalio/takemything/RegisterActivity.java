/*
 * Collects the registration or profile fields and checks the required ones. In edit mode it fills
 * the form from GetUserProfile's reply through onTaskCompleted(String). submit builds a 22-slot
 * array and starts three RegistereLocation tasks, one per address slot. Each task gets its own
 * copy of the array, because the tasks run concurrently and differ only in slot 12.
 */
package com.cyritor.cylalio.takemything;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cylalio.takemything.libs.GetUserProfile;
import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.RegistereLocation;
import com.cylalio.takemything.libs.StaticUtils.ValidatorFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form, or the profile form when the editRegisteration extra is "true". Submitting
 * geocodes the three addresses with RegistereLocation, which then opens ConfirmMap in register
 * mode, where Confirm runs UserManager.
 */
public class RegisterActivity extends AppCompatActivity implements OnTaskCompleted {

    EditText nameInput;
    EditText surnameInput;
    EditText nicknameInput;
    EditText emailInput;
    EditText phoneInput;
    EditText addressInput;
    EditText cityInput;
    EditText favoriteAddress1Input;
    EditText favoriteAddress2Input;
    EditText passwordInput;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    CheckBox visibleAsTransporterCheckBox;
    /**
     * Set once in onCreate. It decides whether a password is required and which redirect flag
     * RegistereLocation gets.
     */
    boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nameInput = (EditText) findViewById(R.id.nameInput);
        surnameInput = (EditText) findViewById(R.id.surnameInput);
        nicknameInput = (EditText) findViewById(R.id.nicknameInput);
        emailInput = (EditText) findViewById(R.id.emailInput);
        phoneInput = (EditText) findViewById(R.id.phoneInput);
        addressInput = (EditText) findViewById(R.id.addressInput);
        cityInput = (EditText) findViewById(R.id.cityInput);
        favoriteAddress1Input = (EditText) findViewById(R.id.favoriteAddress1Input);
        favoriteAddress2Input = (EditText) findViewById(R.id.favoriteAddress2Input);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        maleRadio = (RadioButton) findViewById(R.id.maleRadio);
        femaleRadio = (RadioButton) findViewById(R.id.femaleRadio);
        visibleAsTransporterCheckBox = (CheckBox) findViewById(R.id.visibleAsTransporterCheckBox);
        Button registerButton = (Button) findViewById(R.id.registerButton);

        // Calling equals on the literal avoids a NullPointerException when the extra is missing; a
        // missing or any other value means a new registration.
        editing = "true".equals(getIntent().getStringExtra(getString(R.string.editRegisteration)));
        if (editing) {
            registerButton.setText(R.string.save_profile);
            // The reply arrives in onTaskCompleted(String), which fills the form.
            GetUserProfile getUserProfile = new GetUserProfile(this);
            getUserProfile.setListener(this);
            getUserProfile.execute();
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Every field is checked even after an earlier one fails, so all empty fields get an
        // error. The counter is threaded through each call, and a result above 0 stops the submit.
        int flagSetFocus = checkRequired(nameInput, R.string.name_required, 0);
        flagSetFocus = checkRequired(surnameInput, R.string.surname_required, flagSetFocus);
        flagSetFocus = checkRequired(emailInput, R.string.email_required, flagSetFocus);
        flagSetFocus = checkRequired(addressInput, R.string.address_required, flagSetFocus);
        flagSetFocus = checkRequired(cityInput, R.string.city_required, flagSetFocus);
        // When editing, an empty password keeps the old one.
        if (!editing) {
            flagSetFocus = checkRequired(passwordInput, R.string.password_required, flagSetFocus);
        }
        // No lookup starts while any required field is empty.
        if (flagSetFocus > 0) {
            return;
        }

        // Positions as UserManager reads them; 19 and 20 are filled by ConfirmMap.
        String[] params = new String[22];
        params[0] = text(nameInput);
        params[1] = text(surnameInput);
        params[2] = text(nicknameInput);
        // Neither radio checked leaves the gender null.
        params[3] = maleRadio.isChecked() ? getString(R.string.male)
                : femaleRadio.isChecked() ? getString(R.string.female) : null;
        params[4] = text(emailInput);
        params[5] = text(phoneInput);
        params[6] = text(addressInput);
        params[7] = text(cityInput);
        params[9] = text(favoriteAddress1Input);
        params[10] = text(favoriteAddress2Input);
        // An empty password is sent as null, not "", so editing keeps the old one.
        params[11] = text(passwordInput).length() == 0 ? null : text(passwordInput);
        params[21] = visibleAsTransporterCheckBox.isChecked() ? "1" : "0";

        // One lookup a slot; after the third, RegistereLocation opens ConfirmMap.
        for (String slot : new String[]{"mainAddress", "favoriteAddress", "favoriteAddress2"}) {
            // clone gives each task its own array. Sharing one array would leave every queued task
            // reading "favoriteAddress2" in slot 12. A shallow copy is enough because the entries
            // are immutable strings.
            String[] slotParams = params.clone();
            slotParams[12] = slot;
            RegistereLocation registereLocation = new RegistereLocation(this);
            // Passed as the text "true" or "false", not as a boolean.
            registereLocation.setRedirectToEdit(editing ? "true" : "false");
            registereLocation.execute(slotParams);
        }
    }

    /**
     * Returns the counter unchanged and clears any earlier error when the field has text.
     * Otherwise ValidatorFields marks the field and returns the new counter. Because text trims, a
     * field holding only spaces counts as empty.
     */
    private int checkRequired(EditText field, int message, int flagSetFocus) {
        if (text(field).length() == 0) {
            return ValidatorFields.setErrorField(field, getString(message), flagSetFocus);
        }
        field.setError(null);
        return flagSetFocus;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Not used by this screen; only the String variant carries the profile.
     */
    @Override
    public void onTaskCompleted() {
    }

    /**
     * Fills the form from GetUserProfile's {"user":{...}}.
     */
    @Override
    public void onTaskCompleted(String result) {
        try {
            // Any field missing from the reply gives "" from optString, so that input is cleared
            // rather than left as it was.
            JSONObject user = new JSONObject(result).getJSONObject("user");
            nameInput.setText(user.optString("name"));
            surnameInput.setText(user.optString("surname"));
            nicknameInput.setText(user.optString("nickname"));
            emailInput.setText(user.optString("email"));
            phoneInput.setText(user.optString("phone"));
            addressInput.setText(user.optString("address"));
            cityInput.setText(user.optString("city"));
            favoriteAddress1Input.setText(user.optString("favorite_address1"));
            favoriteAddress2Input.setText(user.optString("favorite_address2"));
            // UserManager sends gender 2 for male and 1 otherwise.
            maleRadio.setChecked(user.optString("gender").equals("2"));
            // A gender other than "1" or "2" leaves both radios unchecked.
            femaleRadio.setChecked(user.optString("gender").equals("1"));
            // Only "0" or "false" unchecks the box. A missing key gives "", which does not match,
            // so the box ends up checked.
            visibleAsTransporterCheckBox.setChecked(!user.optString("visible_as_transporter").matches("0|false"));
        } catch (JSONException e) {
            // the form stays empty
        }
    }
}
