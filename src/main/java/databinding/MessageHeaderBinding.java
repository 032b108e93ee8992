/*
 * Wraps an inflated message-header view tree in typed fields. Both inflate overloads build the
 * tree and pass its root to bind, which finds the required image child by ID. A missing child ends
 * in an exception that names the resource, so any binding that is returned holds a non-null image
 * view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for dialog_message_header: the app name image at the top of the message dialog.
 */
public final class MessageHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBuildName;

  private MessageHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBuildName) {
    this.rootView = rootView;
    this.ivBuildName = ivBuildName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the call returns the layout's own root, not parent, while parent
    // still supplies layout params. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_message_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, so breaking out of this block leaves the failing ID
    // for the message below.
    missingId: {
      id = R.id.iv_build_name;
      ImageView ivBuildName = ViewBindings.findChildViewById(rootView, id);
      if (ivBuildName == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout.
      return new MessageHeaderBinding((LinearLayout) rootView, ivBuildName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
