/*
 * Shows a non-cancelable dialog that asks the user to allow face photo permission. It reports the
 * choice through `PermissionTipListener`. Agreeing records consent in two places, the SpUtils
 * store and `AppSettings2.settings`. `isAgreed` reads the second of these.
 */
package com.cydelor.base.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelor.base.AppSettings2;
import com.cydelor.base.IdRes;
import com.cydelor.base.LayoutRes;
import com.cydelor.base.view.CommonDialog;

import com.cydelor.common.utils.SpUtils;

public class PermissionTipDialog {
    private Context context;

    public PermissionTipDialog(Context context) {
        this.context = context;
    }

    /**
     * Reads only the in-memory settings flag, which the allow button sets to true.
     */
    public boolean isAgreed() {
        return AppSettings2.settings.getFacePermissionState();
    }

    public void show(PermissionTipListener listener) {
        final CommonDialog dialog = new CommonDialog(context);
        // With cancel disabled, back press cannot close the dialog, so it closes only through the
        // two buttons.
        dialog.setCancelable(false);
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.dialog_permission_tip, null, false);
        dialog.setContentView(rootView);
        TextView tip = rootView.findViewById(IdRes.tv_tip);
        // Lets a long tip text scroll inside its TextView.
        tip.setMovementMethod(ScrollingMovementMethod.getInstance());
        View noAllow = rootView.findViewById(IdRes.tv_not_allow);
        noAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On refusal the dialog closes before onCancel runs, and nothing is stored.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        View allow = rootView.findViewById(IdRes.tv_allow);
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent flag is written under this key using the application context.
                SpUtils.put(getContext(PermissionTipDialog.this)
                        .getApplicationContext(), "sp_key_face_photo_permission", Boolean.TRUE);
                AppSettings2.settings.setFacePermissionState(true);
                // onAgree runs before dismiss, so the listener sees the dialog still open.
                if (listener != null) {
                    listener.onAgree();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Static accessor that the anonymous click listener uses to reach the dialog's context.
     */
    static Context getContext(PermissionTipDialog act) {
        return act.context;
    }

    public interface PermissionTipListener {
        void onCancel();

        void onAgree();
    }
}
