/*
 * Gives typed references to the two buttons of the dialog_full_screen_notice layout. An inflate
 * method builds the tree and calls bind, which looks up both buttons by ID in turn and builds the
 * binding with the root cast to LinearLayout. If either button is missing, bind throws a
 * NullPointerException naming that ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for dialog_full_screen_notice: a LinearLayout root with the cancel and allow buttons.
 */
public final class FullScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnAllow;

  private FullScreenBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnAllow) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnAllow = btnAllow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must not be null, because the root is added to it with
    // addView.
    View root = inflater.inflate(R.layout.dialog_full_screen_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it holding the ID that was not found;
    // btn_cancel is checked before btn_allow.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_allow;
      Button btnAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnAllow == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout, or ClassCastException is thrown.
      return new FullScreenBinding((LinearLayout) rootView, btnCancel, btnAllow);
    }
    // getResourceName gives the readable resource name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
