/*
 * Binds the two children of the badge item layout, an icon and a label, to typed fields under a
 * FrameLayout root, and exposes each of them again under a second name. inflate creates the layout
 * and delegates to bind, which looks up both children by ID and throws a NullPointerException
 * naming the first one that is missing.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BadgeItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelView;
  /** The names the callers use, for the same views. */
  @NonNull
  public final ImageView ivRatio;
  /**
   * Same view as labelView, just as ivRatio is the same view as iconView.
   */
  @NonNull
  public final TextView tvRatio;

  private BadgeItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconView,
      @NonNull TextView labelView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.labelView = labelView;
    this.ivRatio = iconView;
    this.tvRatio = labelView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the value passed to bind as the badge root itself. The parent still
    // supplies LayoutParams, and addView attaches the root only when asked.
    View root = inflater.inflate(LayoutIds.badge_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BadgeItemBinding bind(@NonNull View rootView) {
    int id;
    // The icon is looked up first, so if both children are missing the message names badge_icon.
    missingId: {
      id = ResourceIds.badge_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.badge_label;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      // The bound view is cast here; a root that is not a FrameLayout throws ClassCastException.
      return new BadgeItemBinding((FrameLayout) rootView, iconView, labelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
