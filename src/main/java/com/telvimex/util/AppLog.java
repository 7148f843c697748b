/*
 * Logging facade whose methods all do nothing; isDebug always returns false.
 */
package com.telvimex.util;

public final class AppLog {

    public static boolean isDebug() {
        return false;
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logException(String tag, String msg, Exception e) {
    }
}
