/*
 * Binds activity_combine_task's views to typed final fields. Both inflate overloads end in bind.
 * bind looks up nineteen child ids in a fixed order and builds the binding only when every one is
 * found. Otherwise it throws, naming the first id that was missing.
 */
package re;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.base.R;
import com.lanbetec.widget.TaskProgressView;

/**
 * Binding for activity_combine_task: the top bar (close, back home), the preview box, the task progress, the status and watch-ad rows and the ad container.
 */
public final class ActivityCombineTaskBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout; a root of another type throws ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final TextView backHomeButton;

  @NonNull
  public final ConstraintLayout flUserPreview;

  @NonNull
  public final ImageView ivVipVideo;

  /**
   * Held as a plain View; the binding does not fix its widget class.
   */
  @NonNull
  public final View playerView;

  @NonNull
  public final TaskProgressView progressView;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final ImageView failIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView watchAdButton;

  @NonNull
  public final TextView watchAdTip;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView greySubscribe;

  /**
   * Private, so bind is the only place instances are made, and it passes only views it has checked
   * for null.
   */
  private ActivityCombineTaskBinding(@NonNull LinearLayout rootView, @NonNull View viewStatusBar, @NonNull TextView closeButton, @NonNull ImageView ivCancel, @NonNull TextView backHomeButton, @NonNull ConstraintLayout flUserPreview, @NonNull ImageView ivVipVideo, @NonNull View playerView, @NonNull TaskProgressView progressView, @NonNull LinearLayout progressContainer, @NonNull ProgressBar loadingProgress, @NonNull TextView tvProgress, @NonNull TextView hintView, @NonNull ImageView failIcon, @NonNull TextView statusText, @NonNull TextView watchAdButton, @NonNull TextView watchAdTip, @NonNull FrameLayout adContainer, @NonNull FrameLayout bannerContainer, @NonNull TextView greySubscribe) {
    this.rootView = rootView;
    this.viewStatusBar = viewStatusBar;
    this.closeButton = closeButton;
    this.ivCancel = ivCancel;
    this.backHomeButton = backHomeButton;
    this.flUserPreview = flUserPreview;
    this.ivVipVideo = ivVipVideo;
    this.playerView = playerView;
    this.progressView = progressView;
    this.progressContainer = progressContainer;
    this.loadingProgress = loadingProgress;
    this.tvProgress = tvProgress;
    this.hintView = hintView;
    this.failIcon = failIcon;
    this.statusText = statusText;
    this.watchAdButton = watchAdButton;
    this.watchAdTip = watchAdTip;
    this.adContainer = adContainer;
    this.bannerContainer = bannerContainer;
    this.greySubscribe = greySubscribe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root view that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityCombineTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes are not resolved against a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCombineTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent still resolves the layout params, then adds the
    // view by hand below when asked.
    View root = inflater.inflate(R.layout.activity_combine_task, parent, false);
    if (attachToParent) {
      // parent is @Nullable, so a null parent with attachToParent true throws NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCombineTaskBinding bind(@NonNull View rootView) {
    // Keeps the id most recently tried; after a failed lookup it still holds the missing id for
    // the error message.
    int id;
    // Labeled block: any break skips the return and falls through to the throw below.
    missingId: {
      id = R.id.combine_task_status_bar;
      // Returns null when no view with this id is found under the root.
      View viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      // The order of lookups decides which id is reported. If both close and back-home are absent,
      // the error names combine_task_close.
      id = R.id.combine_task_close;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.combine_task_cancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.combine_task_back_home;
      TextView backHomeButton = ViewBindings.findChildViewById(rootView, id);
      if (backHomeButton == null) {
        break missingId;
      }

      id = R.id.combine_task_user_preview;
      ConstraintLayout flUserPreview = ViewBindings.findChildViewById(rootView, id);
      if (flUserPreview == null) {
        break missingId;
      }

      id = R.id.combine_task_cover;
      ImageView ivVipVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivVipVideo == null) {
        break missingId;
      }

      id = R.id.combine_task_player;
      View playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.combine_task_progress_view;
      // The generic lookup returns the assigned type through an unchecked cast, so a view of
      // another class under this id throws ClassCastException at this assignment.
      TaskProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.combine_task_progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.combine_task_loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.combine_task_tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.combine_task_hint;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.combine_task_fail_icon;
      ImageView failIcon = ViewBindings.findChildViewById(rootView, id);
      if (failIcon == null) {
        break missingId;
      }

      id = R.id.combine_task_status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.combine_task_watch_ad;
      TextView watchAdButton = ViewBindings.findChildViewById(rootView, id);
      if (watchAdButton == null) {
        break missingId;
      }

      id = R.id.combine_task_watch_ad_tip;
      TextView watchAdTip = ViewBindings.findChildViewById(rootView, id);
      if (watchAdTip == null) {
        break missingId;
      }

      id = R.id.combine_task_ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.combine_task_banner;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.combine_task_grey_subscribe;
      TextView greySubscribe = ViewBindings.findChildViewById(rootView, id);
      if (greySubscribe == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned a view.
      return new ActivityCombineTaskBinding((LinearLayout) rootView, viewStatusBar, closeButton, ivCancel, backHomeButton, flUserPreview, ivVipVideo, playerView, progressView, progressContainer, loadingProgress, tvProgress, hintView, failIcon, statusText, watchAdButton, watchAdTip, adContainer, bannerContainer, greySubscribe);
    }
    // getResourceName gives the full name in the form package:id/entry, such as
    // ...:id/combine_task_banner.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, not as a checked exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
