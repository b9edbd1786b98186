/*
 * Shared app-wide values: a starting range of 50, a maximum range and countries list left at 0 and
 * null until assigned, and three distinct last-action codes (0 none, 1 insert, 2 carry).
 */
package com.cylalio.takemything.libs.StaticUtils;

import java.util.ArrayList;

public class StaticVars {
    public static int defaultStartRange = 50;
    public static int optionMaxRange;
    public static ArrayList<String> countriesList;
    public static final int LAST_ACTION_STATUS_NONE = 0;
    public static final int LAST_ACTION_STATUS_INSERT = 1;
    public static final int LAST_ACTION_STATUS_CARRY = 2;

    public static final String TERMS_AND_CONDITIONS_URL = "https://www.parcel-app.example/termini-e-condizioni/";
}
