/*
 * Base record for the app's objects: name, surname, telephone number, email, an object code and a
 * numeric rating, with getters and setters and no validation. Being Serializable lets subclasses
 * such as ObjectToCarry be turned into text by ObjectSerializer. Being Cloneable lets clone()
 * return a shallow field-by-field copy.
 */
package com.cylalio.takemything.libs.Objects;

import android.util.Log;

import java.io.Serializable;

public class TakeMyThingObject implements Cloneable, Serializable {
    /**
     * Taken from the runtime class, so for an ObjectToCarry the log tag is that subclass's name.
     */
    private final String TAG = getClass().getName();

    private String mName;
    private String mSurname;
    private String mTelephoneNumber;
    private String mEmail;
    private String mObjectCode;
    private double mRating;

    public TakeMyThingObject(String mName, String mSurname, String mTelephoneNumeber, String mEmail, String mObjectCode, double mRating) {
        this.mName = mName;
        this.mSurname = mSurname;
        this.mTelephoneNumber = mTelephoneNumeber;
        this.mEmail = mEmail;
        this.mObjectCode = mObjectCode;
        this.mRating = mRating;
    }

    public TakeMyThingObject() {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex){
            Log.d(TAG, ex.getMessage());
            return null;
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getSurname() {
        return mSurname;
    }

    public void setSurname(String surname) {
        this.mSurname = surname;
    }

    public String getTelephoneNumeber() {
        return mTelephoneNumber;
    }

    public void setTelephoneNumeber(String telephoneNumeber) {
        this.mTelephoneNumber = telephoneNumeber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getObjectCode() {
        return mObjectCode;
    }

    public void setObjectCode(String objectCode) {
        this.mObjectCode = objectCode;
    }

    public double getRating() {
        return mRating;
    }

    public void setRating(double rating) {
        this.mRating = rating;
    }
}
