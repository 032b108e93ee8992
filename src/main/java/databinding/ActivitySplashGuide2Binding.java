/*
 * Finds the eight child views of the second splash guide page by id and holds them with the root
 * in final fields. Both inflate overloads inflate the layout unattached, attach it only on
 * request, and finish in bind. bind checks the ids one at a time in a fixed order and builds the
 * binding only when all are present; otherwise it throws naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import player.FullScreenAdView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for activity_splash_guide2: the second guide page: guide video and its cover, guide image, full-screen art, titles, Next button and banner slot.
 */
public final class ActivitySplashGuide2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VideoView videoGuide;

  @NonNull
  public final ImageView ivVideoCover;

  @NonNull
  public final FrameLayout layoutGuideImage;

  @NonNull
  public final FullScreenAdView fullScreenAdView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * Only bind calls this constructor, and only after every argument has been checked non-null.
   */
  private ActivitySplashGuide2Binding(@NonNull FrameLayout rootView, @NonNull VideoView videoGuide, @NonNull ImageView ivVideoCover, @NonNull FrameLayout layoutGuideImage, @NonNull FullScreenAdView fullScreenAdView, @NonNull TextView tvTitle, @NonNull TextView tvSubtitle, @NonNull TextView btnNext, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.videoGuide = videoGuide;
    this.ivVideoCover = ivVideoCover;
    this.layoutGuideImage = layoutGuideImage;
    this.fullScreenAdView = fullScreenAdView;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.btnNext = btnNext;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashGuide2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashGuide2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching happens through addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash_guide2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashGuide2Binding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a break leaves the labeled block it still holds
    // the id that failed.
    int id;
    missingId: {
      id = R.id.video_guide;
      VideoView videoGuide = ViewBindings.findChildViewById(rootView, id);
      if (videoGuide == null) {
        break missingId;
      }

      id = R.id.iv_video_cover;
      ImageView ivVideoCover = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoCover == null) {
        break missingId;
      }

      id = R.id.layout_guide_image;
      FrameLayout layoutGuideImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideImage == null) {
        break missingId;
      }

      id = R.id.full_screen_ad_view;
      // findChildViewById returns its result through a generic type, so a view of another class
      // under this id fails with ClassCastException at this assignment.
      FullScreenAdView fullScreenAdView = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenAdView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; every child argument is known non-null at this point.
      return new ActivitySplashGuide2Binding((FrameLayout) rootView, videoGuide, ivVideoCover, layoutGuideImage, fullScreenAdView, tvTitle, tvSubtitle, btnNext, bannerContainer);
    }
    // Example: if tv_subtitle is absent, the lookups for video_guide through tv_title pass, the
    // break leaves id equal to R.id.tv_subtitle, and the message ends with that id's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
