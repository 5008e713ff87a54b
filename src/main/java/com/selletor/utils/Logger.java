/*
 * Offers a static log call taking a tag and message; its body is empty.
 */
package com.selletor.utils;

public class Logger {
    public static void log(String tag, String req) {
    }
}
