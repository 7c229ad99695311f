/*
 * Shows a message as a long toast on the given context.
 */
package com.qualemex.vehiclesounds.util;

import android.content.Context;
import android.widget.Toast;

public class CommonStuff {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
