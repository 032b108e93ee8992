/*
 * Wraps the single cover image found under a FrameLayout root; ListPanelBinding reaches it by
 * calling bind on its included template view.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.R;

/**
 * Binding for the template cover included by the ratio panel.
 */
public final class CoverItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivCover;

  private CoverItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivCover) {
    this.rootView = rootView;
    this.ivCover = ivCover;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.templateCover;
      // The search starts from the root by R.id.templateCover, so when the image is absent bind
      // throws the missing-view exception naming that id.
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout for this cast to pass.
      return new CoverItemBinding((FrameLayout) rootView, ivCover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
