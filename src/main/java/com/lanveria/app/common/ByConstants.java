/*
 * Holds a compile-time flag that switches the SDK logs on.
 */
package com.lanveria.app.common;

public class ByConstants {
    /** Turns on the SDK logs. */
    public static final boolean DEBUG = true;
}
