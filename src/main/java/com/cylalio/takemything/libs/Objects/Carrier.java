/*
 * A Carrier adds no fields or behavior to TakeMyThingObject, and both of its constructors pass
 * their arguments straight to the superclass.
 */
package com.cylalio.takemything.libs.Objects;

public class Carrier extends TakeMyThingObject {

    public Carrier(String name, String surname, String telephoneNumeber, String email, String objectCode, double rating) {
        super(name, surname, telephoneNumeber, email, objectCode, rating);
    }

    public Carrier() {
        super();
    }

}
