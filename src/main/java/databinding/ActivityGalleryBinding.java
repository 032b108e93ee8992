/*
 * Wraps an inflated activity_gallery view tree in typed references. Either inflate overload builds
 * the tree and hands its root to bind, which looks up the one required child by id and throws if
 * it is absent; the same root view serves as both getRoot() and contentLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for activity_gallery: the status bar spacer and the content layout (the root) the gallery view goes into.
 */
public final class ActivityGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View statusBarView;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * rootView and contentLayout receive the same object from bind, so changes through either field
   * act on one view.
   */
  private ActivityGalleryBinding(@NonNull ConstraintLayout rootView, @NonNull View statusBarView, @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.statusBarView = statusBarView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while a non-null parent still supplies
    // layout params; addView attaches only when asked, and a null parent with attachToParent true
    // throws NullPointerException there.
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gallery_status_bar_view;
      View statusBarView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarView == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so a root of another type throws
      // ClassCastException here.
      return new ActivityGalleryBinding((ConstraintLayout) rootView, statusBarView, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
