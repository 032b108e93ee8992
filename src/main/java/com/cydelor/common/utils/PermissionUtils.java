/*
 * Checks one runtime permission: true only when the context reports it as granted.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限相关工具类
 */
public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
