/*
 * Binds face fusion views that a merge layout adds directly into a caller's parent. inflate adds
 * the layout's children to parent and then binds parent itself. As a result, the binding's root is
 * that parent, and the five required views are found among its children.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for layout_face_fusion (a merge layout inflated into its parent): cancel, home, the face
 * image, the progress bar and the tips.
 */
public final class FaceFusionBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class because the root is whatever parent the views were
   * merged into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvHome;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvTips;

  private FaceFusionBinding(@NonNull View rootView, @NonNull TextView tvCancel, @NonNull TextView tvHome, @NonNull ImageView ivImage, @NonNull ProgressBar progressBar, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvHome = tvHome;
    this.ivImage = ivImage;
    this.progressBar = progressBar;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceFusionBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A merge root needs a real parent and always attaches its children, so this inflate has no
    // detached form and parent must be non-null.
    inflater.inflate(R.layout.layout_face_fusion, parent);
    return bind(parent);
  }

  @NonNull
  public static FaceFusionBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so a break names the first missing view. If face_fusion_image is
    // absent, progress and tips are never looked up.
    missingId: {
      id = R.id.face_fusion_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.face_fusion_home;
      TextView tvHome = ViewBindings.findChildViewById(rootView, id);
      if (tvHome == null) {
        break missingId;
      }

      id = R.id.face_fusion_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.face_fusion_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.face_fusion_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // No cast is needed: rootView is kept as given, since the root here is the caller's
      // container.
      return new FaceFusionBinding(rootView, tvCancel, tvHome, ivImage, progressBar, tvTips);
    }
    // Converts the numeric id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
