/*
 * Gives typed access to a loading screen's progress bar and its two banner frames, an outer layout
 * and an inner container. The inflate overloads create the view tree and pass the root to bind.
 * bind finds the three children in order and returns a binding whose fields are all non-null.
 * Otherwise it throws, naming the first missing ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for activity_splash_loading: the progress bar and the banner area (its layout and the
 * container the banner ad goes in).
 */
public final class SplashLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout bannerLayout;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * Private, so every instance has passed the null checks in bind.
   */
  private SplashLoadingBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout bannerLayout, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.bannerLayout = bannerLayout;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the layout root rather than parent. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_splash_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashLoadingBinding bind(@NonNull View rootView) {
    int id;
    // The id variable tracks whichever lookup is running, so a break reports exactly the view that
    // failed.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.banner_layout;
      FrameLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and throws ClassCastException for any other root
      // type.
      return new SplashLoadingBinding((RelativeLayout) rootView, progressBar, bannerLayout,
          bannerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
