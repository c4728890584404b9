/*
 * On/off codes as strings and as matching ints; only the strings add an unknown value, "0".
 */
package com.jalvera.domain.constant;

public class TagValueConstants {
    public static final String ON = "1";
    public static final String OFF = "2";
    public static final String UNKNOW = "0";
    public static final int I_ON = 1;
    public static final int I_OFF = 2;

}
