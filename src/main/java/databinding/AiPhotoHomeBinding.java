/*
 * Binds the home screen layout: a top bar with pro and settings icons, a ViewPager2 and two
 * FrameLayout containers. Both inflate overloads lead to bind, which looks up the six ids in
 * order. bind stops at the first missing one and throws its resource name; otherwise it passes all
 * views with the LinearLayout root to the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for home_activity_ai_photo.
 */
public final class AiPhotoHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout viewTopBar;

  @NonNull
  public final ImageView ivPro;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final FrameLayout flAiArt;

  @NonNull
  public final FrameLayout flAiTools;

  /**
   * Called only from bind once all six views are found, so every field is non-null for the
   * binding's lifetime.
   */
  private AiPhotoHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout viewTopBar, @NonNull ImageView ivPro, @NonNull ImageView ivSetting, @NonNull ViewPager2 pager, @NonNull FrameLayout flAiArt, @NonNull FrameLayout flAiTools) {
    this.rootView = rootView;
    this.viewTopBar = viewTopBar;
    this.ivPro = ivPro;
    this.ivSetting = ivSetting;
    this.pager = pager;
    this.flAiArt = flAiArt;
    this.flAiTools = flAiTools;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPhotoHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation; addView below attaches only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.home_activity_ai_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPhotoHomeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run viewTopBar, ivPro, ivSetting, pager, flAiArt, flAiTools; the first null breaks
    // out with id set to that view's id.
    missingId: {
      id = R.id.viewTopBar;
      LinearLayout viewTopBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTopBar == null) {
        break missingId;
      }
      id = R.id.ivPro;
      ImageView ivPro = ViewBindings.findChildViewById(rootView, id);
      if (ivPro == null) {
        break missingId;
      }
      id = R.id.ivSetting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }
      id = R.id.pager;
      // The ViewPager2 comes through findChildViewById's generic result, so a differently typed
      // view with this id fails at this assignment with ClassCastException.
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }
      id = R.id.flAiArt;
      FrameLayout flAiArt = ViewBindings.findChildViewById(rootView, id);
      if (flAiArt == null) {
        break missingId;
      }
      id = R.id.flAiTools;
      FrameLayout flAiTools = ViewBindings.findChildViewById(rootView, id);
      if (flAiTools == null) {
        break missingId;
      }
      return new AiPhotoHomeBinding((LinearLayout) rootView, viewTopBar, ivPro, ivSetting, pager, flAiArt, flAiTools);
    }
    // For example, if only flAiTools is absent, the first five lookups succeed, id ends as
    // R.id.flAiTools and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
