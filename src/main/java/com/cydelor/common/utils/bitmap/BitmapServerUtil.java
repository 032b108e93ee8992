/*
 * Rewrites image URLs so the server returns a smaller webp copy sized to the screen. getResizedUrl
 * returns null for an empty URL and leaves gif URLs unchanged. For the rest, pickScale chooses a
 * percentage by comparing the screen width with a 720-pixel cap. The URL gets "_s<scale>.webp"
 * appended only when isResizable finds no such suffix already and the URL contains a listed
 * domain. The two enums carry fixed pixel sizes and file-type strings.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.ThreadUtils;

public class BitmapServerUtil {
    /**
     * Percent steps pickScale can return; isResizable treats a URL ending in "_s", one of these
     * and an image extension as already resized.
     */
    private final static int[] sizeSteps = {10, 20, 25, 50, 75, 100};
    private final static String[] imageExtensions = {"jpg", "png", "webp"};
    /**
     * Checked with contains against the whole URL string, so a listed name anywhere in it counts.
     */
    private static String[] trustedDomains = {"imagecdn.example", "assets.example"};
    /**
     * Width in pixels treated as full size; wider screens still get scale 100.
     */
    private static int defaultMaxSize = 720;

    private static boolean isGif(String url) {
        // Case-sensitive test of the last characters only.
        return url.endsWith("gif");
    }

    private static boolean isTrustedDomain(String url) {
        for (String domain : trustedDomains) {
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAllowedScale(int scale) {
        return scale == 10 || scale == 20 || scale == 25 || scale == 50 || scale == 75 || scale == 100;
    }

    public static boolean isResizable(String url) {
        for (int i = 0; i < sizeSteps.length; i++) {
            for (int j = 0; j < imageExtensions.length; j++) {
                // Example: ".../p.jpg_s50.webp" ends with "_s50.webp", so it returns false and is
                // not suffixed a second time.
                if (url.endsWith("_s" + sizeSteps[i] + "." + imageExtensions[j])) {
                    return false;
                }
            }
        }
        return isTrustedDomain(url);
    }

    public static String getResizedUrl(String url, int screenWidth) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isGif(url)) {
            return url;
        }

        String format = getResizeFormat(url);
        // pickScale returns only values that isAllowedScale accepts.
        int scale = pickScale(screenWidth, defaultMaxSize);

        if (!TextUtils.isEmpty(format)) {
            if (isAllowedScale(scale) && isResizable(url)
                    && (scale != 100 || !url.endsWith(format))) {
                LogUtil.log("BitmapUtils", "resize bitmap before : " + url);
                url = url + "_s" + scale + "." + format;
                LogUtil.log("BitmapUtils", "resize bitmap after : " + url);
            }
        }
        return url;
    }

    /**
     * Builds the resized url using the screen width taken from the context.
     */
    public static String getResizedUrlForContext(String url, Context context) {
        int screenWidth    = ThreadUtils.getScreenWidth(context);
        return getResizedUrl(url, screenWidth);
    }

    private static int pickScale(int screenWidth, int maxSize) {
        int scale = 100;
        // Integer thresholds; with maxSize 720 they are 72, 144, 180, 360, 540 and 720. A
        // 400-pixel width gives 75, and widths of 0 or below give 10.
        if (screenWidth <= maxSize * 10 / 100) {
            scale = 10;
        } else if (screenWidth <= maxSize * 20 / 100) {
            scale = 20;
        } else if (screenWidth <= maxSize * 25 / 100) {
            scale = 25;
        } else if (screenWidth <= maxSize * 50 / 100) {
            scale = 50;
        } else if (screenWidth <= maxSize * 75 / 100) {
            scale = 75;
        } else if (screenWidth <= maxSize * 100 / 100) {
            scale = 100;
        }
        return scale;
    }

    private static String getResizeFormat(String url) {
        // Resized images are always requested as webp
        return "webp";
    }

    public enum Scale {
        C_100_100(100, 100),
        C_200_200(200, 200),
        C_300_300(300, 300),
        C_640_640(640, 640),
        /**
         * Each thumbnail size is 70% of its base: 140, 210 and 448 from 200, 300 and 640.
         */
        C_200_200_THUMBNAIL(140, 140),
        C_300_300_THUMBNAIL(210, 210),
        C_640_640_THUMBNAIL(448, 448);

        public final int width;
        public final int height;

        Scale(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Type {
        JPG("jpg"),
        PNG("png"),
        WEBP("webp");

        public final String type;

        Type(String type) {
            this.type = type;
        }
    }
}
