/*
 * Builds on PreviewPanelBinding: bind lets that binding find the panel's views, then looks up the
 * top bar itself and copies everything into its own fields. The root and the four panel views are
 * the same objects the preview binding holds; only mvShareTopBar is found here.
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
 * Binding for the full-screen crop screen: the preview panel's views (found by
 * PreviewPanelBinding in the same layout) and its top bar.
 */
public final class FilterPanelBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout mvShareTopBar;

  @NonNull
  public final ImageView imageLeft;

  @NonNull
  public final ImageView imageRight;

  @NonNull
  public final FrameLayout container;

  /**
   * Takes its fields from an already bound panel, so it refers to the same views instead of
   * searching for them again.
   */
  private FilterPanelBinding2(@NonNull PreviewPanelBinding panel, @NonNull ConstraintLayout mvShareTopBar) {
    this.rootView = panel.getRoot();
    this.contentLayout = panel.contentLayout;
    this.divider = panel.divider;
    this.mvShareTopBar = mvShareTopBar;
    this.imageLeft = panel.imageLeft;
    this.imageRight = panel.imageRight;
    this.container = panel.container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterPanelBinding2 inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates the preview panel layout, so that layout must also contain mvShareTopBar or bind
    // throws.
    View root = inflater.inflate(LayoutIds.previewPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterPanelBinding2 bind(@NonNull View rootView) {
    // The panel is bound first, so the top bar lookup runs only once that call has returned.
    PreviewPanelBinding panel = PreviewPanelBinding.bind(rootView);
    int id = R.id.mvShareTopBar;
    ConstraintLayout mvShareTopBar = ViewBindings.findChildViewById(rootView, id);
    if (mvShareTopBar == null) {
      // There is only one lookup here, so the error is thrown in place without a labeled block.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new FilterPanelBinding2(panel, mvShareTopBar);
  }
}
