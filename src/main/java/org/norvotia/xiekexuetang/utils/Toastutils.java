/*
 * Shows a short toast through the application context stored by Utils.init.
 */
package org.norvotia.xiekexuetang.utils;

import android.widget.Toast;

public class Toastutils {

    public static void show(String msg) {
        Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
