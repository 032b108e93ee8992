/*
 * Gives typed access to the preview panel's views: the root, which doubles as contentLayout, a
 * divider, left and right images, and a container frame. inflate inflates the layout and hands the
 * root to bind. bind looks up the four children by id in a fixed order. It throws with the first
 * missing id's resource name, so a partly filled binding is never returned.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.R;

/**
 * Binding for preview_panel: the crop screen with its top bar (back, confirm), the status-bar divider and the crop container.
 */
public final class PreviewPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind casts the root again instead of looking up a child, so
   * contentLayout and getRoot() return one view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imageLeft;

  @NonNull
  public final ImageView imageRight;

  @NonNull
  public final FrameLayout container;

  private PreviewPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull View divider, @NonNull ImageView imageLeft, @NonNull ImageView imageRight, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewPanelBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false during inflation. The view is attached below only on request, which
    // then needs a non-null parent.
    View root = inflater.inflate(LayoutIds.previewPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root needs no id lookup. Casting it first means a root that is not a ConstraintLayout
      // fails with ClassCastException before any child is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // Lookups run divider, left image, right image, then container. When several are missing,
      // the exception names the first in this order.
      id = R.id.previewDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.previewImageLeft;
      ImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = R.id.previewImageRight;
      ImageView imageRight = ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as contentLayout, matching the cast
      // made at the top of the block.
      return new PreviewPanelBinding((ConstraintLayout) rootView, contentLayout, divider, imageLeft, imageRight, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
