/*
 * Log levels ordered from lowest, V, to highest, WTF.
 */
package com.jalvera.ui.util.log;

public enum FLogLevel {

    V, D, I, W, E, WTF;

    public boolean allows(FLogLevel test) {
        // I.allows(W) is true; W.allows(I) is false.
        return compareTo(test) <= 0;
    }
}
