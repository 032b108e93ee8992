/*
 * Static helpers for device facts: locale, Android id, maximum CPU frequency, free external
 * storage, permission checks, layout direction and API-level support. Each method reads platform
 * state at call time except getMaxCpuFreq, which keeps its first positive result in a shared
 * static field and returns it on later calls.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 功能：设备相关工具类
 */
public class DeviceUtils {
    public static Locale getLocale() {
        // From API 24 on, the first entry of the user's locale list is used; earlier versions
        // offer only the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getDefault();
            return locales.get(0);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * The device's Android id (Settings.Secure.ANDROID_ID), "" when it cannot be read.
     */
    public static String getDeviceId(android.content.Context context) {
        try {
            String id = android.provider.Settings.Secure.getString(
                    context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Zero means not yet read; a failed read stores 0 again, so the next call retries the file.
     */
    public static int maxCpuFreqCache;

    public static int getMaxCpuFreq() {
        if (maxCpuFreqCache > 0) {
            return maxCpuFreqCache;
        }

        FileReader fr = null;
        BufferedReader br = null;
        int result = 0;
        try {
            // The Linux cpufreq file holds one line with the maximum frequency of cpu0 in kHz.
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        maxCpuFreqCache = result;
        return result;
    }

    /**
     * 获取可用外部空间大小
     *
     * @return 可用外部空间(字节数)
     */
    public static long getAvailableStorage() {
        // Free bytes are block size times available blocks, e.g. 4096-byte blocks with 1000 free
        // give 4,096,000; long arithmetic keeps large volumes from overflowing int.
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sf.getBlockSizeLong();
        long availCount = sf.getAvailableBlocksLong();
        return blockSize * availCount;
    }

    /**
     * 判断是否有权限, 可在Service中使用
     *
     * @param context    环境变量
     * @param permission 权限String：Manifest.permission.XXX
     * @return 是否有此权限
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            // Any exception from the permission check is reported as not granted.
            return PermissionUtils.checkPermission(context, permission);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 是否RTL在该上下文中
     *
     * @param context 控制器
     * @return 是否RTL
     */
    public static boolean isRtl(Context context) {
        if (null == context) {
            return false;
        }

        // RTL is decided by the given context's configuration, so a context with an overridden
        // configuration can answer differently from the system.
        final Configuration config = context.getResources().getConfiguration();
        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether the device decodes into hardware bitmaps (API 26 and above). Below that the device's
     * memory facts are read up front for image sizing.
     */
    public static boolean checkHardwareSupport() {
        // Build.VERSION_CODES.O is API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
