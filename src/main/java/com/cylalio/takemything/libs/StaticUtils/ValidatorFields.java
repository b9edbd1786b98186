/*
 * Sets an error on a field and returns the incremented error count; only the first error (count
 * becoming 1) takes focus, so callers must keep the returned value.
 */
package com.cylalio.takemything.libs.StaticUtils;

import android.widget.EditText;

public class ValidatorFields {
    public static int setErrorField(EditText editText,
                                    String mexError, int count) {
        count++;
        editText.setError(mexError);
        if (count == 1) editText.requestFocus();
        return count;
    }
}
