/*
 * Gives typed references to the views of the full_native_ad layout. An inflate method builds the
 * view tree and passes its root to bind. bind looks up each required child by ID in a fixed order
 * and stops at the first missing one with a NullPointerException that names it. When all are
 * found, it builds the immutable binding with the root cast to LinearLayout. getRoot returns that
 * root for use as the content of a screen or container.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for full_native_ad: the guide's full-screen native ad page: status-bar spacer, title, ad slot with its loading state, page indicator and the Continue button.
 */
public final class FullNativeAdBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the view it is given to LinearLayout, so the layout's top
   * element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held only as a plain View, so any caller that needs its concrete layout type has to cast it.
   */
  @NonNull
  public final View hostCl;

  @NonNull
  public final TextView tvAppGuide;

  /**
   * Typed as FrameLayout, which lets callers add a loaded ad view into it as a child.
   */
  @NonNull
  public final FrameLayout clAd;

  /**
   * The progress bar and tvLoading below are looked up as separate views; showing or hiding them
   * together is left to the code that uses this binding.
   */
  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final View pagerIndicator;

  @NonNull
  public final TextView tvInstall;

  private FullNativeAdBinding(@NonNull LinearLayout rootView, @NonNull View hostCl, @NonNull TextView tvAppGuide, @NonNull FrameLayout clAd, @NonNull ProgressBar loadingProgressBar, @NonNull TextView tvLoading, @NonNull View pagerIndicator, @NonNull TextView tvInstall) {
    this.rootView = rootView;
    this.hostCl = hostCl;
    this.tvAppGuide = tvAppGuide;
    this.clAd = clAd;
    this.loadingProgressBar = loadingProgressBar;
    this.tvLoading = tvLoading;
    this.pagerIndicator = pagerIndicator;
    this.tvInstall = tvInstall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's own layout parameters are not applied until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so parent only supplies layout parameters; when
    // attachToParent is true parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.full_native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullNativeAdBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and each one sets id first, so a break leaves id naming the
    // first missing view.
    missingId: {
      id = R.id.host_cl;
      View hostCl = ViewBindings.findChildViewById(rootView, id);
      if (hostCl == null) {
        break missingId;
      }

      id = R.id.tv_app_guide;
      TextView tvAppGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvAppGuide == null) {
        break missingId;
      }

      id = R.id.cl_ad;
      FrameLayout clAd = ViewBindings.findChildViewById(rootView, id);
      if (clAd == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.pager_indicator;
      View pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.tv_install;
      TextView tvInstall = ViewBindings.findChildViewById(rootView, id);
      if (tvInstall == null) {
        break missingId;
      }

      // Only reached when all seven lookups succeeded.
      return new FullNativeAdBinding((LinearLayout) rootView, hostCl, tvAppGuide, clAd, loadingProgressBar, tvLoading, pagerIndicator, tvInstall);
    }
    // getResourceName turns the ID kept in id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
