/*
 * Accepts log messages but discards them, since logHelper's body is empty.
 */
package com.quaveria.processguru.util;

public class LogUtil {
    public static void logHelper(String key, String value) {
    }
}
