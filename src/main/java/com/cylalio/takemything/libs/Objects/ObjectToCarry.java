/*
 * Holds one carry request as plain strings (the object's name, pickup and destination addresses,
 * refund, weight, mEncuber, delivery date and a note) on top of the contact details, code and
 * rating kept by TakeMyThingObject. The full constructor passes its first six arguments up to the
 * parent and stores the rest here. The empty constructor leaves every field null until the setters
 * fill it. Because the parent is Serializable, instances can go through ObjectSerializer and back.
 */
package com.cylalio.takemything.libs.Objects;

public class ObjectToCarry extends TakeMyThingObject{
    /**
     * None of these values are parsed or checked, so weight, refund and date are kept exactly as
     * given, and a getter returns null for any field never set.
     */
    private String mObjectName;
    private String mAddressToTakeingOn;
    private String mAddressToCarryTo;
    private String mRefund;
    private String mWeight;
    private String mEncuber;
    private String mDateOfDelivery;
    private String mNote;

    public ObjectToCarry(String mName, String mSurname, String mTelephoneNumeber, String mEmail, String objectCode, double rating,
                         String objectName, String addressToTakeingOn, String addressToCarryTo, String refund,
                         String weight, String encombrio, String dateOfDelivery, String mNote) {
        super(mName, mSurname, mTelephoneNumeber, mEmail, objectCode, rating);
        this.mObjectName = objectName;
        this.mAddressToTakeingOn = addressToTakeingOn;
        this.mAddressToCarryTo = addressToCarryTo;
        this.mRefund = refund;
        this.mWeight = weight;
        this.mEncuber = encombrio;
        this.mDateOfDelivery = dateOfDelivery;
        // The this. prefix is required because the parameter mNote shadows the field of the same
        // name.
        this.mNote = mNote;
    }

    public ObjectToCarry() {
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String name) {
        this.mObjectName = name;
    }

    public String getAddressToTakeingOn() {
        return mAddressToTakeingOn;
    }

    public void setAddressToTakeingOn(String addressToTakeingOn) {
        this.mAddressToTakeingOn = addressToTakeingOn;
    }

    public String getAddressToCarryTo() {
        return mAddressToCarryTo;
    }

    public void setAddressToCarryTo(String addressToCarryTo) {
        this.mAddressToCarryTo = addressToCarryTo;
    }

    public String getRefund() {
        return mRefund;
    }

    public void setRefund(String refund) {
        this.mRefund = refund;
    }

    public String getWeight() {
        return mWeight;
    }

    public void setWeight(String weight) {
        this.mWeight = weight;
    }

    public String getEncuber() {
        return mEncuber;
    }

    public void setEncuber(String encuber) {
        this.mEncuber = encuber;
    }

    public String getDateOfDelivery() {
        return mDateOfDelivery;
    }

    public void setDateOfDelivery(String dateOfDelivery) {
        this.mDateOfDelivery = dateOfDelivery;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }
}
