/*
 * Binds the video preview layout, a ConstraintLayout root with thirteen required children, among
 * them a surface view, an aspect-ratio frame, two RecyclerViews and a view stub. inflate creates
 * the layout with the parent's LayoutParams, optionally attaches it, and hands the root to bind.
 * bind looks the children up one at a time and builds the binding only after all of them are
 * found. The first absent child aborts with a NullPointerException naming its ID. Unlike several
 * sibling bindings, no field is exposed under a second name.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.save.view.indicator.IndicatorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final AspectRatioFrameLayout aspectFrame;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final IndicatorView indicatorView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final RecyclerView thumbnailList;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView titleView;

  /**
   * bind must run while the stub is still in the hierarchy; once a ViewStub is inflated it removes
   * itself from its parent, and the lookup for it below would then fail.
   */
  @NonNull
  public final ViewStub stubView;

  private VideoPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull FrameLayout frameLayout, @NonNull FrameLayout overlayFrame,
      @NonNull AspectRatioFrameLayout aspectFrame, @NonNull ImageView imageView,
      @NonNull IndicatorView indicatorView, @NonNull SurfaceView surfaceView,
      @NonNull RecyclerView listView, @NonNull RecyclerView thumbnailList,
      @NonNull LottieAnimationView animationView, @NonNull ImageView badgeImage,
      @NonNull TextView titleView, @NonNull ViewStub stubView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.frameLayout = frameLayout;
    this.overlayFrame = overlayFrame;
    this.aspectFrame = aspectFrame;
    this.imageView = imageView;
    this.indicatorView = indicatorView;
    this.surfaceView = surfaceView;
    this.listView = listView;
    this.thumbnailList = thumbnailList;
    this.animationView = animationView;
    this.badgeImage = badgeImage;
    this.titleView = titleView;
    this.stubView = stubView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the preview root rather than the parent; the
    // parent only contributes LayoutParams.
    View root = inflater.inflate(LayoutIds.video_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The stub is looked up first, so bind fails at once on a hierarchy where the stub has
      // already been replaced by its inflated layout.
      id = ResourceIds.stub_view;
      ViewStub stubView = ViewBindings.findChildViewById(rootView, id);
      if (stubView == null) {
        break missingId;
      }

      id = ResourceIds.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.preview_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResourceIds.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = ResourceIds.indicator_view;
      IndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = ResourceIds.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.preview_animation;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = ResourceIds.badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ResourceIds.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ResourceIds.surface_view;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // The lookup only checks that a view with this ID exists and has the AspectRatioFrameLayout
      // type; no aspect ratio is set here.
      id = ResourceIds.aspect_frame;
      AspectRatioFrameLayout aspectFrame = ViewBindings.findChildViewById(rootView, id);
      if (aspectFrame == null) {
        break missingId;
      }

      // The two RecyclerViews are told apart only by ID, preview_list for listView and
      // thumbnail_list for thumbnailList; exchanging the IDs would exchange which list each field
      // refers to.
      id = ResourceIds.preview_list;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = ResourceIds.thumbnail_list;
      RecyclerView thumbnailList = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailList == null) {
        break missingId;
      }

      // Constructor arguments are matched by position, not by lookup order, so cardView comes
      // second here even though it was found ninth.
      return new VideoPreviewBinding((ConstraintLayout) rootView, cardView, frameLayout,
          overlayFrame, aspectFrame, imageView, indicatorView, surfaceView, listView, thumbnailList,
          animationView, badgeImage, titleView, stubView);
    }
    // Example: if every view up to card_view was found but surface_view is missing, id equals
    // surface_view and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
