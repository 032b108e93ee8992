/*
 * Turns a parsed display instruction into a Display for a clock-style widget. createDisplay picks
 * a builder by type. The hour-minutes builder splits text into characters and loads one image per
 * character through paramMap keys resolved against mRootPath. It then joins them side by side with
 * a dp gap, adds the optional "bg" image and may scale the result, while week and month build a
 * colored text bitmap instead. Numeric options come from paramMap as strings and fall back to the
 * class defaults when absent or unparseable, and type, text, root path and paramMap are all read
 * at the moment createDisplay runs.
 */
package com.cydelor.common.ui.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.common.utils.BitmapUtils;
import imaging.BitmapLoader;
import com.cydelor.common.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import display.ColorTextBitmap;
import display.BitmapDisplay;
import display.Display;
import display.TextBitmap;

/**
 * 信令translate
 * 示例 [{"id":"hourMinutes","type":0,"params":{"bg":"图片url","0":"图片url","1":"图片url","2":"图片url","3":"图片url","4":"图片url","5":"图片url","6":"图片url","7":"图片url","8":"图片url","9":"图片url","am":"图片url","pm":"图片url","stepSpace":5,"bgPadding":3,"targetSize":175}}]
 */
public class CtrlTransBean {
    /**
     * 时间类型，年月日不应该有位图叠加，时间应该有将位图进行重叠
     * 时分秒（横向叠加）
     */
    public static final int TYPE_TIME_HOUR_MINUTES = 0;
    /**
     * 周
     */
    public static final int TYPE_TIME_WEEK = 1;
    /**
     * 月
     */
    public static final int TYPE_TIME_MONTH = 2;
    /**
     * 年
     */
    public static final int TYPE_TIME_YEAR = 3;

    /**
     * 数字纹理叠加间隔
     */
    private static final int DEFAULT_STEP = 5;

    /**
     * 数字的背景距离
     */
    private static final int DEFAULT_BG_PADDING = 5;

    /**
     * 时间图片宽度(dp)，paramMap中的targetSize无法解析时使用这个值
     */
    private static final int DEFAULT_TARGET_SIZE = 175;

    private static final String TAG = CtrlTransBean.class.getSimpleName();

    /**
     * Stays -1 until setType is called; createDisplay returns null for -1 and for any value
     * without a case, which includes TYPE_TIME_YEAR.
     */
    private int type = -1; //参考:TYPE_TIME_HOUR_MINUTES

    private String text;

    /**
     * Holds both image paths, keyed by a single character, "am", "pm" or "bg", and option values
     * such as "stepSpace", "bgPadding", "targetSize", "bgColor", "startColor" and "endColor", all
     * as strings.
     */
    private Map<String, String> paramMap;

    /**
     * 图片的根路径
     */
    private String mRootPath = null;

    /**
     * 属性 是否本地资源
     */
    private boolean localRes = false;

    /**
     * 是否使用渐变色
     */
    private boolean gradient = false;

    /**
     * 根据type来创建不同风格的Display
     *
     * @param context 上下文
     * @return 对应风格的Display，type不支持或context为null时返回null
     */
    public Display createDisplay(Context context) {
        if (type == -1 || context == null) return null;
        Display display = null;
        switch (type) {
            case TYPE_TIME_HOUR_MINUTES:
                //时间的风格
                display = createHourMinutes(context);
                break;
            case TYPE_TIME_WEEK:
                //周的风格
                display = createTextBitmapWithColor(context);
                break;
            case TYPE_TIME_MONTH:
                //月的风格
                display = createTextBitmapWithColor(context);
                break;
            default:
                break;
        }
        return display;
    }

    /**
     * 创建时间的位图显示
     *
     * @param context 上下文
     * @return 数字纹理类实体
     */
    private Display createHourMinutes(Context context) {
        // Accumulates the joined glyph bitmap; it stays null if text is empty or no character
        // yields a usable image.
        Bitmap temp = null;
        if (text != null && !"".equals(text)) {
            String suffix = "";
            String hour = text;
            // The suffix is stripped from the digits and appended as one key, so "12am" becomes
            // the keys "1", "2", "am", and each key selects one image from paramMap.
            if (text.contains("am")) {
                suffix = "am";
                hour = text.replaceAll("am", "");
            } else if (text.contains("pm")) {
                suffix = "pm";
                hour = text.replaceAll("pm", "");
            }
            List<String> resList = new ArrayList<>();
            for (int i = 0; i < hour.length(); i++) {
                char s = hour.charAt(i);
                resList.add(String.valueOf(s));
            }
            if (!"".equals(suffix)) resList.add(suffix);
            for (int i = 0; i < resList.size(); i++) {
                //获取指定字符的位图
                Bitmap bg = getBitMap(context, resList.get(i));
                // A missing image or one only 1 pixel wide is skipped, so that character adds
                // nothing to the row.
                if (bg == null || bg.getWidth() == 1) {
                    continue;
                }
                if (temp == null) {
                    //初始化ARGB_8888位图
                    temp = bg.copy(Bitmap.Config.ARGB_8888, true);
                    if (!bg.isRecycled()) bg.recycle();
                } else {
                    //进行位图合成
                    Bitmap check = BitmapUtils.combineBitmaps(temp, bg, true, false, ThreadUtils.dpToPx(context, getStep()));
                    temp = check.copy(Bitmap.Config.ARGB_8888, true);
                    if (!check.isRecycled()) check.recycle();
                }
            }
        }
        //给位图加上背景信息
        Bitmap target = setBackGround(context, temp != null ? temp : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Scaling only happens when the "targetSize" key exists; if its value cannot be parsed,
        // getTargetSize gives 175 dp.
        if (paramMap != null && paramMap.get("targetSize") != null) {
            //对位图进行缩放处理
            int width = ThreadUtils.dpToPx(context, getTargetSize());
            // Height keeps the aspect ratio with integer math: a 100x40 bitmap scaled to width 350
            // px (175 dp at density 2) gets height 40*350/100 = 140.
            int height = target.getHeight() * width / target.getWidth();
            Bitmap newBitmap = Bitmap.createScaledBitmap(target, width, height, false);
            // The scaled result is copied into a mutable ARGB_8888 bitmap before the scaled one is
            // released.
            target = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
            //对临时的位图进程释放处理
            BitmapUtils.recycleBitmap(newBitmap);
        }
        return new BitmapDisplay(context, target);
    }

    /**
     * 使用背景位图创建文字位图，不加入透明层
     *
     * @param context 上下文
     * @return 文字位图显示
     */
    private Display createTextBitmap(Context context) {
        //背景位图
        Bitmap stickerBitmap = null;
        // Without paramMap no background image is loaded and TextBitmap receives null.
        if (paramMap != null) {
            stickerBitmap = getBitMap(context, "bg");
        }
        TextBitmap textBitmap = new TextBitmap(context, text, stickerBitmap);
        textBitmap.setGradient(gradient);
        if (paramMap != null) {
            // Gradient colors are passed as the raw strings, which are null when the keys are
            // absent.
            textBitmap.setGradientColors(paramMap.get("startColor"), paramMap.get("endColor"));
        }
        return textBitmap;
    }

    /**
     * 加入透明层
     *
     * @param context 上下文
     * @return 带背景色的文字位图显示
     */
    private Display createTextBitmapWithColor(Context context) {
        String tempBgColor = null;
        if (paramMap != null) {
            tempBgColor = paramMap.get("bgColor");
        }
        // The background color string is null without paramMap or without a "bgColor" key; padding
        // is 5 when "bgPadding" is missing or unparseable.
        ColorTextBitmap textBitmap = new ColorTextBitmap(context, text, tempBgColor, getBgPadding());
        textBitmap.setGradient(gradient);
        if (paramMap != null) {
            textBitmap.setGradientColors(paramMap.get("startColor"), paramMap.get("endColor"));
        }
        return textBitmap;
    }

    /**
     * 根据key从paramMap中取得图片路径并加载位图
     *
     * @param context 上下文
     * @param text    key
     * @return 指定key的图片位图
     */
    private Bitmap getBitMap(Context context, String text) {
        Bitmap temp = null;
        if (paramMap != null) {
            // The key's value is treated as a path; a missing key passes null on to
            // getBitMapByPath.
            temp = getBitMapByPath(context, paramMap.get(text));
        }
        return temp;
    }

    /**
     * 根据文件路径加载位图
     *
     * @param context 上下文
     * @param path    图片路径，相对于根路径
     * @return 加载的位图
     */
    private Bitmap getBitMapByPath(Context context, String path) {
        String target = path;
        // The root is joined only when both parts are present, adding a separator when needed:
        // "/res" with "1.png" gives "/res/1.png", as does "/res/"; otherwise the path goes to the
        // loader as given, null included.
        if (mRootPath != null && path != null) {
            if (mRootPath.endsWith(File.separator)) {
                target = mRootPath + path;
            } else {
                target = mRootPath + File.separator + path;
            }
        }
        return BitmapLoader.loadBitmap(context, target);
    }

    /**
     * 设置主信息的背景信息，如果paramMap中有bg位图，则将其作为背景与目标位图合成
     *
     * @param context 上下文
     * @param target  待处理的位图
     * @return 合成后的位图
     */
    private Bitmap setBackGround(Context context, Bitmap target) {
        Bitmap temp;
        if (paramMap != null) {
            temp = getBitMap(context, "bg");
            if (temp != null) {
                // The "bg" image is laid behind the glyph bitmap with bgPadding converted from dp
                // to px; without that image the input bitmap is returned unchanged.
                target = BitmapUtils.addBackground(temp, target, ThreadUtils.dpToPx(context, getBgPadding()));
            }
        }
        return target;
    }

    /**
     * 判断本地资源状态
     *
     * @return true表示是
     */
    public boolean isLocalRes() {
        return localRes;
    }

    /**
     * 设置是否使用本地资源
     *
     * @param localRes true表示本地
     */
    public void setLocalRes(boolean localRes) {
        this.localRes = localRes;
    }

    /**
     * 获取类型
     *
     * @return 取值参考 TYPE_TIME_xx
     */
    public int getType() {
        return type;
    }

    /**
     * 设置类型
     *
     * @param type 取值参考 TYPE_TIME_xx
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取文本
     *
     * @return 文本
     */
    public String getText() {
        return text;
    }

    /**
     * 设置元素文本
     *
     * @param text 文本
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 设置本地资源的根路径，在paramMap取得对应的值（图片名），然后在根路径下读取图片名对应的资源
     *
     * @param path 根路径
     */
    public void setRootPath(String path) {
        mRootPath = path;
    }

    /**
     * 获取特效控件增加宽度值
     *
     * @return 背景的边距
     */
    public int getBgPadding() {
        try {
            if (paramMap != null) {
                // Integer.parseInt throws on a null or non-numeric value, which the catch turns
                // into the default; a null paramMap goes straight to the default.
                return Integer.parseInt(paramMap.get("bgPadding"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_BG_PADDING;
    }

    /**
     * 获取每个数字之间的间隔
     *
     * @return 间隔数字
     */
    public int getStep() {
        try {
            // Same fallback as getBgPadding: a missing, null or non-numeric "stepSpace" yields 5
            // dp.
            if (paramMap != null)
                return Integer.parseInt(paramMap.get("stepSpace"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_STEP;
    }

    /**
     * 获取图片缩放宽度
     *
     * @return 缩放的宽度，dp
     */
    public int getTargetSize() {
        try {
            // A missing or non-numeric "targetSize" yields 175 dp; createHourMinutes only calls
            // this when the key exists.
            if (paramMap != null)
                return Integer.parseInt(paramMap.get("targetSize"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_TARGET_SIZE;
    }
}
