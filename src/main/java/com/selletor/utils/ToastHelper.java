/*
 * Shows a message as a short toast.
 */
package com.selletor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context activity, String message) {
        // String concatenation turns a null message into the text "null".
        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
    }

}
