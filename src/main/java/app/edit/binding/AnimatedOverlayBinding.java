/*
 * Holds typed references to the views of the animated overlay layout so callers can reach them
 * without repeated lookups. Both inflate overloads create the layout and then hand the new root to
 * bind, which finds each required child by ID and builds the instance. bind can also be called
 * directly on a view inflated elsewhere. The root view serves twice, as the private root returned
 * by getRoot and as the public rootLayout, and two further public fields reuse the container and
 * content views under other names. A missing child stops binding with a NullPointerException that
 * names the first absent ID.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AnimatedOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final View dividerView;
  /** The names the callers use, for the same views. */
  @NonNull
  public final ConstraintLayout bannerContainer;
  /**
   * Set in the constructor to the same view as contentLayout, just as bannerContainer is set to
   * containerLayout, so a change made through either name affects one view.
   */
  @NonNull
  public final RelativeLayout overlayLayout;

  private AnimatedOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull ConstraintLayout containerLayout,
      @NonNull AppCompatImageView iconView, @NonNull ImageView thumbnailView,
      @NonNull LottieAnimationView animationView, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView labelView, @NonNull View dividerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.containerLayout = containerLayout;
    this.iconView = iconView;
    this.thumbnailView = thumbnailView;
    this.animationView = animationView;
    this.rootLayout = rootLayout;
    this.labelView = labelView;
    this.dividerView = dividerView;
    this.bannerContainer = containerLayout;
    this.overlayLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnimatedOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's own layout_ attributes get no LayoutParams from a parent and
    // nothing is attached; the caller must add the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnimatedOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // LayoutParams. Attaching, if asked for, happens separately through addView, so the value
    // passed to bind is the inflated layout rather than the parent.
    View root = inflater.inflate(LayoutIds.animated_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnimatedOverlayBinding bind(@NonNull View rootView) {
    // id holds the ID of the lookup in progress. Every break leaves the block with id still set to
    // the view that was not found, and the code after the block turns that ID into the error
    // message.
    int id;
    missingId: {
      id = ResourceIds.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.container_layout;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = ResourceIds.icon_view;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.thumbnail_view;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = ResourceIds.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // The root itself serves as rootLayout, so it is cast rather than looked up. A bound view
      // that is not a ConstraintLayout throws ClassCastException here, after the five lookups
      // above have already succeeded.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = ResourceIds.label_view;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = ResourceIds.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // rootLayout is passed twice, filling both the private root and the public rootLayout field.
      return new AnimatedOverlayBinding(rootLayout, contentLayout, containerLayout,
          iconView, thumbnailView, animationView, rootLayout, labelView, dividerView);
    }
    // Example: if label_view is absent, id still equals ResourceIds.label_view here, and the
    // message ends with that ID's full resource name as returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
