/*
 * Binds the image strip layout: a ConstraintLayout root that also serves as its first layout, two
 * nested ConstraintLayouts, three images and a divider. inflate creates the layout with the given
 * parent's LayoutParams and passes it to bind, which casts the root first and then looks up the
 * six children in order. The constructor stores each view under its positional name and again
 * under a second name, so two fields can point at one view. A missing child stops binding with a
 * NullPointerException that names it.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageStripBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout firstLayout;

  @NonNull
  public final ConstraintLayout secondLayout;

  @NonNull
  public final ConstraintLayout thirdLayout;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final View dividerView;
  /** The names the callers use, for the same views. */
  @NonNull
  public final ConstraintLayout clContent;
  /**
   * Alias of thirdLayout; clContent above is the alias of secondLayout.
   */
  @NonNull
  public final ConstraintLayout clPhoto;
  /**
   * ivBlurBg, ivPhoto and ivMoveHint alias the first, second and third images in that order.
   */
  @NonNull
  public final ImageView ivBlurBg;
  @NonNull
  public final ImageView ivPhoto;
  @NonNull
  public final ImageView ivMoveHint;

  private ImageStripBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout firstLayout, @NonNull ConstraintLayout secondLayout,
      @NonNull ConstraintLayout thirdLayout, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull ImageView thirdImage, @NonNull View dividerView) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.dividerView = dividerView;
    this.clContent = secondLayout;
    this.clPhoto = thirdLayout;
    this.ivBlurBg = firstImage;
    this.ivPhoto = secondImage;
    this.ivMoveHint = thirdImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageStripBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means the value passed to bind is the strip itself; attaching is a
    // separate addView call.
    View root = inflater.inflate(LayoutIds.image_strip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageStripBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type fails with
      // ClassCastException even if every child exists. No lookup runs for a first layout ID
      // because the root fills that role.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = ResourceIds.second_layout;
      ConstraintLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = ResourceIds.third_layout;
      ConstraintLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = ResourceIds.first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = ResourceIds.second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = ResourceIds.third_image;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = ResourceIds.strip_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // rootView2 fills both the private root and firstLayout, so getRoot() and firstLayout return
      // the same view.
      return new ImageStripBinding(rootView2, rootView2, secondLayout, thirdLayout, firstImage,
          secondImage, thirdImage, dividerView);
    }
    // id holds whichever of the six IDs was assigned last; for example it is strip_divider when
    // every view but the divider was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
