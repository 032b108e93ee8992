/*
 * Inflates the vertical detail screen layout and resolves its fifteen required views into final
 * fields, covering the pager, the video area, the top bar, the loading animation and the bottom
 * button. inflate builds the tree and calls bind. bind looks up every id in a fixed order,
 * returning a binding only when all are found and otherwise throwing with the first missing id's
 * name.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.PlayerView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for activity_detail_vertical: the template pager, the video container with its player,
 * the top bar (back, title, more), the loading animation and the use button.
 */
public final class DetailVerticalBinding implements ViewBinding {
  /**
   * Layout root, cast to ConstraintLayout in bind and exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 vpContainer;

  @NonNull
  public final ConstraintLayout cvVideoContainer;

  /**
   * The binding only holds pv; it attaches no player to it.
   */
  @NonNull
  public final PlayerView pv;

  @NonNull
  public final View vLandscape;

  @NonNull
  public final View vTouchMask;

  @NonNull
  public final View vStatusBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * Declared as a TextView despite its name, so bind assigns the iv_report view to a TextView
   * variable and that view must be a TextView.
   */
  @NonNull
  public final TextView ivReport;

  @NonNull
  public final LottieAnimationView lottieLoadingDetail;

  @NonNull
  public final ImageView detailGuideArrow;

  @NonNull
  public final View vAdTip;

  @NonNull
  public final View vBtnBg;

  @NonNull
  public final TextView tvBtn;

  @NonNull
  public final ImageView ivBtn;

  /**
   * Takes the fifteen views in the same order bind finds them. Adding a view means changing the
   * field list, this signature and the final call in bind together.
   */
  private DetailVerticalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 vpContainer, @NonNull ConstraintLayout cvVideoContainer, @NonNull PlayerView pv, @NonNull View vLandscape, @NonNull View vTouchMask, @NonNull View vStatusBar, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull TextView ivReport, @NonNull LottieAnimationView lottieLoadingDetail, @NonNull ImageView detailGuideArrow, @NonNull View vAdTip, @NonNull View vBtnBg, @NonNull TextView tvBtn, @NonNull ImageView ivBtn) {
    this.rootView = rootView;
    this.vpContainer = vpContainer;
    this.cvVideoContainer = cvVideoContainer;
    this.pv = pv;
    this.vLandscape = vLandscape;
    this.vTouchMask = vTouchMask;
    this.vStatusBar = vStatusBar;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.ivReport = ivReport;
    this.lottieLoadingDetail = lottieLoadingDetail;
    this.detailGuideArrow = detailGuideArrow;
    this.vAdTip = vAdTip;
    this.vBtnBg = vBtnBg;
    this.tvBtn = tvBtn;
    this.ivBtn = ivBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes parent's layout params without being attached. If attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_detail_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailVerticalBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the last id tried, so a break always reports the first failure in lookup order. If
    // v_ad_tip is missing, the message names v_ad_tip, and v_btn_bg, tv_btn and iv_btn are never
    // checked.
    missingId: {
      id = R.id.vp_container;
      // Each lookup calls findViewById on the root's children, which searches their whole
      // subtrees, so nested views are found as well.
      ViewPager2 vpContainer = ViewBindings.findChildViewById(rootView, id);
      if (vpContainer == null) {
        break missingId;
      }

      id = R.id.cv_video_container;
      ConstraintLayout cvVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvVideoContainer == null) {
        break missingId;
      }

      id = R.id.pv;
      // Assigning the result to PlayerView checks its class. A view of another type with the id pv
      // fails here with ClassCastException.
      PlayerView pv = ViewBindings.findChildViewById(rootView, id);
      if (pv == null) {
        break missingId;
      }

      id = R.id.v_landscape;
      View vLandscape = ViewBindings.findChildViewById(rootView, id);
      if (vLandscape == null) {
        break missingId;
      }

      id = R.id.v_touch_mask;
      View vTouchMask = ViewBindings.findChildViewById(rootView, id);
      if (vTouchMask == null) {
        break missingId;
      }

      id = R.id.v_status_bar;
      View vStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (vStatusBar == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.iv_report;
      TextView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.lottie_loading_detail;
      LottieAnimationView lottieLoadingDetail = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoadingDetail == null) {
        break missingId;
      }

      id = R.id.detail_guide_arrow;
      ImageView detailGuideArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailGuideArrow == null) {
        break missingId;
      }

      id = R.id.v_ad_tip;
      View vAdTip = ViewBindings.findChildViewById(rootView, id);
      if (vAdTip == null) {
        break missingId;
      }

      id = R.id.v_btn_bg;
      View vBtnBg = ViewBindings.findChildViewById(rootView, id);
      if (vBtnBg == null) {
        break missingId;
      }

      id = R.id.tv_btn;
      TextView tvBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvBtn == null) {
        break missingId;
      }

      id = R.id.iv_btn;
      ImageView ivBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBtn == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout for this cast to succeed.
      return new DetailVerticalBinding((ConstraintLayout) rootView, vpContainer, cvVideoContainer, pv, vLandscape, vTouchMask, vStatusBar, ivBack, tvTitle, ivReport, lottieLoadingDetail, detailGuideArrow, vAdTip, vBtnBg, tvBtn, ivBtn);
    }
    // getResourceName maps the numeric id back to its name, so the exception text identifies which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
