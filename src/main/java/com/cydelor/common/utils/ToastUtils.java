package com.cydelor.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Convenience form that always uses Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String message) {
        showToastWithDuration(context, Toast.LENGTH_LONG, message);
    }

    public static void showToastWithDuration(Context context, int duration, String message, Object... objects) {
        Toast.makeText(context, message, duration).show();
    }
}
