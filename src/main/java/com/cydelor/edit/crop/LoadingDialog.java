/*
 * Shows a non-cancelable dialog tied to an Activity while keeping the system bars hidden. onCreate
 * uses a preset content view if one is set, otherwise inflates the layout id, and fills the
 * message text only for the dialog_loading layout. show does nothing for a finishing or destroyed
 * Activity. Otherwise it makes the window unfocusable around super.show, so the immersive flags
 * are applied before the window can take focus. It then restores focus and runs the show callback
 * if one is set.
 */
package com.cydelor.edit.crop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydelor.common.utils.LogUtil;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

public class LoadingDialog extends Dialog {

    private int layoutId;
    private Activity activity;
    private TextView messageView;
    private View contentView;
    private String message = null;
    private Runnable showCallback = null;

    public LoadingDialog(Activity context, int layoutId, int defStyle) {
        super(context, defStyle);
        this.layoutId = layoutId;
        this.activity = context;
    }

    @Override
    public void dismiss() {
        if (activity != null) {
            LogUtil.debug("LoadingDialog", "dismiss:" + activity.getLocalClassName());
        }
        try {
            // Any exception from the base dismiss is dropped after the log line, so callers can
            // dismiss at any time without a guard.
            super.dismiss();
        } catch (Exception e) {
            // 吞掉异常，不让应用崩溃
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NavigationBarUtil.hideSystemUi(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            this.setContentView(contentView);
        } else {
            setContentView(layoutId);
        }
        // Back presses and outside touches do not close the dialog.
        setCancelable(false);

        if (layoutId == LayoutIds.dialog_loading) {
            messageView = findViewById(ResourceIds.tv_loading_message);
            if (message != null) {
                messageView.setText(message);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again each time the window regains focus, not only when it is attached.
        if (hasFocus)
            NavigationBarUtil.hideSystemUi(getWindow());
    }

    @Override
    public void show() {
        if (activity != null) {
            LogUtil.debug("LoadingDialog", "show:" + activity.getLocalClassName());
        }
        
        // 检查 Activity 是否已销毁
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            LogUtil.warn("LoadingDialog", "Activity is finishing or destroyed, cannot show dialog");
            // Showing a dialog on a finishing or destroyed Activity fails, so it returns before
            // touching the window.
            return;
        }
        
        try {
            NavigationBarUtil.setWindowFocusable(getWindow(), false);
        } catch (Exception e) {
            LogUtil.error("LoadingDialog", "Failed to change dialog focus (false): " + e.getMessage());
        }
        
        try {
            super.show();
        } catch (Exception e) {
            LogUtil.error("LoadingDialog", "Failed to show dialog: " + e.getMessage());
            // On failure the window stays unfocusable and the callback does not run.
            return;
        }
        
        try {
            NavigationBarUtil.hideSystemUi(getWindow());
            NavigationBarUtil.setWindowFocusable(getWindow(), true);
        } catch (Exception e) {
            LogUtil.error("LoadingDialog", "Failed to configure dialog UI: " + e.getMessage());
        }
        
        if (showCallback != null) {
            // Runs only after a successful show.
            showCallback.run();
        }
    }

}
