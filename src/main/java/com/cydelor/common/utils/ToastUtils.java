/*
 * Shows toasts from plain text or string resources: the showToast forms use Toast.LENGTH_LONG and
 * the show forms Toast.LENGTH_SHORT. Resource forms resolve the string through the context and
 * return early on a null context. The show forms and showWarning also skip null or empty text.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String message) {
        showToastWithDuration(context, Toast.LENGTH_LONG, message);
    }

    public static void showToastWithDuration(Context context, int duration, String message, Object... objects) {
        // Duration and message go to Toast.makeText as given, without the null and empty checks
        // that show applies.
        Toast.makeText(context, message, duration).show();
    }

    /**
     * The string resource form of showToast: Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, int messageRes) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(messageRes));
    }

    public static void showToastRes(Context context, int messageRes) {
        showToast(context, messageRes);
    }

    /**
     * Short toast; nothing is shown for a null context or empty text.
     */
    public static void show(Context context, CharSequence message) {
        if (context == null || message == null || message.length() == 0) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int messageRes) {
        if (context == null) {
            return;
        }
        show(context, context.getString(messageRes));
    }

    public static void showRes(Context context, int messageRes) {
        show(context, messageRes);
    }

    public static void showText(Context context, CharSequence message) {
        show(context, message);
    }

    /**
     * A warning stays up longer: Toast.LENGTH_LONG.
     */
    public static void showWarning(Context context, String message) {
        // Checked here because showToast(Context, String) itself has no check for null or empty
        // text.
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        showToast(context, message);
    }
}
