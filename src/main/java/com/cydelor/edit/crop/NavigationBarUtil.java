/*
 * Provides two helpers that change a dialog Window's flags. Each returns at once on a null window
 * and logs any exception rather than throwing it. LoadingDialog uses them to keep its window
 * fullscreen with the navigation bar hidden.
 */
package com.cydelor.edit.crop;

import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Adjust dialog in full screen
 */
public class NavigationBarUtil {
    /**
     * 安全地设置窗口的可聚焦性
     * @param window 要设置的窗口
     * @param focusable 是否可聚焦
     */
    public static void setWindowFocusable(Window window, boolean focusable) {
        if (window == null) {
            return;
        }
        
        try {
            if (focusable) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                // Passing the flag as both value and mask sets only this flag and leaves the
                // others unchanged.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } catch (Exception e) {
            // 记录错误但不抛出异常
            Log.e("NavigationBarUtil", "Failed to change dialog focus: " + e.getMessage());
        }
    }
    
    /**
     * 安全地隐藏系统 UI
     * @param window 要设置的窗口
     */
    public static void hideSystemUi(Window window) {
        if (window == null) {
            return;
        }
        
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // In sticky immersive mode a swipe shows the bars briefly, and they then hide again on
            // their own.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            // 记录错误但不抛出异常
            Log.e("NavigationBarUtil", "Failed to hide system UI: " + e.getMessage());
        }
    }
}
