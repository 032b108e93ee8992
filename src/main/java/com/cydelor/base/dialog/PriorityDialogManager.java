/*
 * Holds dialog requests in a process-wide singleton and picks the single highest-priority request
 * once three or more have queued. It also builds and shows the terms dialog. That dialog sizes its
 * content around any display notch and the screen height, and it mixes plain text with two
 * clickable links that open a web route. Closing the terms dialog turns off the settings flag that
 * gates it and then runs the caller's callback. A separate dismissal hook runs a stored pending
 * action exactly once.
 */
package com.cydelor.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.base.AppSettings2;
import com.cydelor.base.ArouterHelper;
import com.cydelor.base.DimenRes;
import com.cydelor.base.IdRes;
import com.cydelor.base.LayoutRes;
import com.cydelor.base.StringRes;
import com.cydelor.base.StyleRes;
import com.cydelor.base.ThemeColorRes;
import com.cydelor.base.util.ActivityRouter;
import com.cydelor.common.utils.AppContextHolder;
import com.cydelor.common.utils.DoubleClickUtils;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.NotchUtils;
import com.cydelor.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.cydelor.common.utils.ToastUtils;

/**
 * 弹窗管理，如果同一场景弹出多个弹窗（大于等于3），只弹优先级高的窗口。
 */
public class PriorityDialogManager {
    /**
     * Created lazily by getInstance; reset drops it so the next getInstance builds a fresh manager
     * with an empty queue.
     */
    private static PriorityDialogManager instance;

    /**
     * Guarded by the synchronized enqueue and takeTopDialog.
     */
    private final List<DialogRequest> queue = new ArrayList<>();
    private boolean dismissed = false;
    /**
     * Consumed by onPriorityDialogDismissed, which clears it before running it so the action
     * cannot run twice.
     */
    private Runnable pendingAction = null;

    private PriorityDialogManager() {}

    public static PriorityDialogManager getInstance() {
        if (instance == null) {
            instance = new PriorityDialogManager();
        }
        return instance;
    }

    public synchronized void enqueue(int requestType, int priority, Object data) {
        queue.add(new DialogRequest(requestType, priority, data));
    }

    public synchronized DialogRequest takeTopDialog() {
        if (queue.isEmpty()) {
            return null;
        }

        // Below three requests the queue is kept as is and null is returned, so later enqueues
        // keep adding to the same batch.
        if (queue.size() < 3) {
            return null;
        }

        // Sorted by descending priority, so with priorities 1, 5 and 3 the request with 5 ends up
        // first.
        Collections.sort(queue, (a, b) -> compareByPriority(a, b));

        DialogRequest top = queue.get(0);

        // Every other request in the batch is discarded, not only the one returned.
        queue.clear();

        return top;
    }

    public void reset() {
        instance = null;
    }

    public void onPriorityDialogDismissed(DialogRequest request) {
        LogUtil.debug("MainPageDialogManager", "Priority Dialog Dismiss.");
        dismissed = true;
        if (pendingAction != null) {
            // Copied to a local and cleared first, so a re-entrant call during run() finds no
            // pending action.
            Runnable action = pendingAction;
            pendingAction = null;
            LogUtil.debug("MainPageDialogManager", "finish pending showGiftView.");
            action.run();
        }
    }

    /**
     * Does nothing for a null, finishing or destroyed activity. If the settings flag says the
     * dialog was already handled, it runs dismissCb at once and shows nothing.
     */
    public void showTermsDialog(Activity activity, Runnable dismissCb) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        } else {
            if (!AppSettings2.settings.isShowTermsDialog()) {
                if (dismissCb != null) {
                    dismissCb.run();
                }
                return;
            }
            try {
                Dialog termsDialog = new Dialog(activity, StyleRes.dialog_theme);
                termsDialog.setContentView(LayoutRes.dialog_terms);
                termsDialog.setCanceledOnTouchOutside(false);
                termsDialog.setCancelable(false);

                // The notch height is taken from the primary query, or from the compat query when
                // the first gives 0. For a content height of 600px and a notch of 80px, the
                // content becomes 520px.
                if (NotchUtils.hasNotch(activity)) {
                    int notchHeight = 0;
                    if (NotchUtils.getNotchHeight(activity) > 0) {
                        notchHeight = NotchUtils.getNotchHeight(activity);
                    } else if (NotchUtils.getNotchHeightCompat(activity) > 0) {
                        notchHeight = NotchUtils.getNotchHeightCompat(activity);
                    }
                    if (notchHeight > 0) {
                        RelativeLayout content = termsDialog.findViewById(IdRes.rl_content);
                        FrameLayout.LayoutParams contentParam = (FrameLayout.LayoutParams) content.getLayoutParams();
                        contentParam.height = ((int) activity.getResources().getDimension(DimenRes.terms_content_height))
                                - notchHeight;
                        content.setLayoutParams(contentParam);
                    }
                }
                // Re-read after the notch step so the screen check sees any reduced height. With a
                // 500px screen, a 520px content height and a 40px margin, the height becomes
                // 460px.
                RelativeLayout content = termsDialog.findViewById(IdRes.rl_content);
                FrameLayout.LayoutParams contentParam = (FrameLayout.LayoutParams) content.getLayoutParams();
                // 内容高度不小于屏幕高度时，缩小内容高度
                if (ScreenUtils.getScreenHeight() <= contentParam.height) {
                    contentParam.height = ScreenUtils.getScreenHeight()
                            - (int) activity.getResources().getDimension(DimenRes.terms_content_margin);
                    content.setLayoutParams(contentParam);
                }
                TextView title = (TextView) termsDialog.findViewById(IdRes.tv_title);
                // The same app name is formatted into the title, the copy text and the intro line.
                String titleText = activity.getResources().getString(StringRes.terms_title, "Vidlio");
                String copyContent = activity.getResources().getString(StringRes.terms_copy_content, "Vidlio");
                title.setText(titleText);
                TextView dismiss = (TextView) termsDialog.findViewById(IdRes.tv_dismiss);
                TextView copy = (TextView) termsDialog.findViewById(IdRes.tv_copy);
                // Only the dismiss button closes the dialog, because touch-outside and back cancel
                // are both disabled.
                dismiss.setOnClickListener(v -> onDismissClick(termsDialog, dismissCb, v));
                copy.setOnClickListener(v -> onCopyClick(copyContent, v));

                TextView tv = (TextView) termsDialog.findViewById(IdRes.tv);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String text1 = activity.getResources().getString(StringRes.terms_intro, "Vidlio");
                String text2 = activity.getResources().getString(StringRes.terms_of_service);
                String text3 = activity.getResources().getString(StringRes.terms_and);
                String serviceUrl = "https://res.example/aboutus/service/service-app.html";
                String text4 = activity.getResources().getString(StringRes.privacy_policy);
                String privacyPolicyUrl = "https://res.example/aboutus/policy/policy-app.html";
                String text5 = activity.getResources().getString(StringRes.terms_end);
                int blackColor = activity.getResources().getColor(ThemeColorRes.terms_text);
                // Each span covers `sb.length() - segment.length()` up to `sb.length()`. With an
                // intro of 10 chars and a link label of 5, the link span covers 10 to 15.
                sb.append(text1);
                // Text appended later does not pick up this span. Each span is set right after its
                // segment is appended, so it runs to the current end.
                sb.setSpan(new ForegroundColorSpan(blackColor), 0, text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(text2);
                ClickableSpan termsClick = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Navigation goes ahead only when isFastClick returns true.
                        if (!DoubleClickUtils.isFastClick()) {
                            return;
                        }
                        ActivityRouter.navigateWithOptions(
                                ArouterHelper.router()
                                        .build("/other/web")
                                        .withString("http", serviceUrl),
                                activity,
                                false,
                                false);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the link colour but drops the default underline.
                        ds.setUnderlineText(false);
                    }
                };
                // Colour and click spans share the same range, so the coloured text is exactly the
                // tappable text.
                sb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ThemeColorRes.terms_link)),
                        sb.length() - text2.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(termsClick, sb.length() - text2.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(text3);
                sb.setSpan(new ForegroundColorSpan(blackColor), sb.length() - text3.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan privacyPolicyClick = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!DoubleClickUtils.isFastClick()) {
                            return;
                        }
                        ActivityRouter.navigateWithOptions(
                                ArouterHelper.router()
                                        .build("/other/web")
                                        .withString("http", privacyPolicyUrl),
                                activity,
                                false,
                                false);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                // The privacy span object is created before its text is appended, but its range is
                // set only after the append, like the terms link.
                sb.append(text4);
                sb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ThemeColorRes.terms_link)),
                        sb.length() - text4.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(privacyPolicyClick, sb.length() - text4.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(text5);
                sb.setSpan(new ForegroundColorSpan(blackColor), sb.length() - text5.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(sb);

                termsDialog.show();
            } catch (Exception e) {
                Log.d("MainPageDialogManager", "Exception: " + e.getMessage());
            }
        }
    }

    private static void onDismissClick(Dialog termsDialog, Runnable dismissCb, View v) {
        termsDialog.dismiss();
        // Clearing the flag makes later showTermsDialog calls skip straight to the callback.
        AppSettings2.settings.setShowTermsDialog(false);
        if (dismissCb != null) {
            dismissCb.run();
        }
    }

    /**
     * Shows the copy text as a toast, only while the app is in the foreground.
     */
    private static void onCopyClick(String copyContent, View v) {
        if (AppContextHolder.INSTANCE.isAppForeground()) {
            ToastUtils.showToast(AppContextHolder.appContext, copyContent);
        }
    }

    /**
     * Positive when b has the higher priority, which sorts higher priorities first.
     */
    private static int compareByPriority(DialogRequest a, DialogRequest b) {
        return b.priority - a.priority;
    }

    /**
     * Plain mutable holder; type and data are carried through untouched and only priority affects
     * selection.
     */
    public static class DialogRequest {
        public int type;
        public int priority;
        public Object data;

        public DialogRequest() {}

        public DialogRequest(int requestType, int priority, Object data) {
            this.type = requestType;
            this.priority = priority;
            this.data = data;
        }
    }
}
