/*
 * Binds the progress item layout, which is inflated straight into a caller-supplied parent rather
 * than created as a standalone root. inflate adds the layout to the parent and then binds against
 * that parent, so getRoot returns the parent and each view is found among its descendants. bind
 * looks up seven children by ID, and two of them also appear under second field names. The root is
 * typed as a plain View, so bind never casts it.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.base.view.CircleProgressView;
import com.cydelor.base.view.RoundedImageView;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressItemBinding implements ViewBinding {
  /**
   * Typed as a plain View, with no cast in bind, because the root is whatever container the layout
   * was inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RoundedImageView avatarView;

  @NonNull
  public final CircleProgressView progressView;

  @NonNull
  public final RoundedImageView coverView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout infoLayout;
  /** The names the callers use, for the same views. */
  @NonNull
  public final RoundedImageView ivFirstFrame;
  /**
   * Alias of infoLayout, as ivFirstFrame is an alias of coverView.
   */
  @NonNull
  public final LinearLayout llFirstFrame;

  private ProgressItemBinding(@NonNull View rootView, @NonNull RoundedImageView avatarView,
      @NonNull CircleProgressView progressView, @NonNull RoundedImageView coverView,
      @NonNull ImageView imageView, @NonNull TextView labelView,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout infoLayout) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.progressView = progressView;
    this.coverView = coverView;
    this.imageView = imageView;
    this.labelView = labelView;
    this.contentLayout = contentLayout;
    this.infoLayout = infoLayout;
    this.ivFirstFrame = coverView;
    this.llFirstFrame = infoLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because it becomes the root of the binding; a null parent fails here
    // with the message "parent" instead of failing inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to the parent, because a non-null root makes attachToRoot
    // default to true, so the parent now holds the inflated views.
    inflater.inflate(LayoutIds.progress_item, parent);
    // Binds the parent, not the inflated view, because the inflated views are now descendants of
    // the parent.
    return bind(parent);
  }

  @NonNull
  public static ProgressItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // thumbnail_view is the same ID constant the animated overlay binding uses for its
      // thumbnail; here it fills imageView.
      id = ResourceIds.thumbnail_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.avatar_view;
      RoundedImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.cover_view;
      RoundedImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = ResourceIds.progress_content;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ResourceIds.progress_view;
      CircleProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = ResourceIds.progress_label;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      // rootView is passed unchanged; when reached through inflate it is the parent.
      return new ProgressItemBinding(rootView, avatarView, progressView, coverView, imageView,
          labelView, contentLayout, infoLayout);
    }
    // Example: with avatar_view found but cover_view missing, id equals cover_view here and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
