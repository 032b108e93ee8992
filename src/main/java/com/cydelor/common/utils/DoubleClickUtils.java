package com.cydelor.common.utils;

/**
 * 防止双击工具类
 */
public class DoubleClickUtils {

    /**
     * 用于记录上次点击的时间
     */
    private static long lastClickTime = 0;

    public static int clickIntervalMs = 500;


    public static boolean isFastClick() {
        return isFastClickWithin(clickIntervalMs);
    }

    /** True when this click may be handled (the same check as isFastClick). */
    public static boolean isClickable() {
        return isFastClick();
    }

    /**
     * 判断本次点击是否可以响应
     *
     * @param intervalMs  判断连续点击事件的间隔
     * @return  true 不是快速点击，可以响应；false 与上次点击间隔过短
     */
    public static boolean isFastClickWithin(int intervalMs) {
        // Returns true when the click may be handled and records its time. A click within
        // intervalMs of the last accepted one returns false and leaves the time unchanged.
        boolean isFastClick;
        long nowTime = System.currentTimeMillis();
        LogUtil.debug("DoubleClickUtil", (nowTime - lastClickTime < intervalMs) + "");

        // A clock that moved backwards resets the reference and accepts the click.
        if (nowTime < lastClickTime) {
            lastClickTime = nowTime;
            return true;
        }

        if (nowTime - lastClickTime < intervalMs) {
            isFastClick = false;
        } else {
            lastClickTime = nowTime;
            isFastClick = true;
        }
        return isFastClick;
    }

}
