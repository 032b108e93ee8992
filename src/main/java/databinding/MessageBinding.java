/*
 * Gives typed references to the views of the dialog_message layout, one of them a nested binding
 * for an included header. An inflate method builds the tree and calls bind. bind finds the header
 * view and wraps it with MessageHeaderBinding.bind, then looks up the icon, the message, both
 * buttons and the banner container in that order. The first missing view ends the call with a
 * NullPointerException naming its ID. Otherwise it builds the binding with the root cast to
 * FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for dialog_message: header, icon, message, the two buttons and the banner container.
 */
public final class MessageBinding implements ViewBinding {
  /**
   * Root of the dialog; bind casts the given view to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding made from the view found at R.id.layout_header rather than a plain view.
   */
  @NonNull
  public final MessageHeaderBinding layoutHeader;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  /**
   * Typed as FrameLayout so callers can add a banner view into it as a child.
   */
  @NonNull
  public final FrameLayout bannerContainer;

  private MessageBinding(@NonNull FrameLayout rootView, @NonNull MessageHeaderBinding layoutHeader, @NonNull ImageView ivIcon, @NonNull TextView tvMessage, @NonNull Button btnNegative, @NonNull Button btnPositive, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.ivIcon = ivIcon;
    this.tvMessage = tvMessage;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout parameters; with attachToParent true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it naming the first missing view;
    // layout_header is checked first and banner_container last.
    missingId: {
      id = R.id.layout_header;
      View layoutHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderView == null) {
        break missingId;
      }
      // Runs only after the header view was found; its result is stored unchanged as layoutHeader.
      MessageHeaderBinding layoutHeader = MessageHeaderBinding.bind(layoutHeaderView);

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.btn_negative;
      Button btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      Button btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // Reached only when the header was wrapped and all five other lookups succeeded.
      return new MessageBinding((FrameLayout) rootView, layoutHeader, ivIcon, tvMessage, btnNegative, btnPositive, bannerContainer);
    }
    // getResourceName gives the package:type/entry name of the missing ID for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
