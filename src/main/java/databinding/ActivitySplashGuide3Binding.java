/*
 * Finds the eight child views of the third splash guide page, including both a Next and a Start
 * button, and holds them in final fields beside the root. inflate builds the layout detached, adds
 * it to the parent only on request and passes it to bind. bind looks the ids up in a fixed order
 * and either constructs the binding or throws for the first id it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for activity_splash_guide3: the third guide page: guide video and its cover, guide image, titles, Next and Start buttons and banner slot.
 */
public final class ActivitySplashGuide3Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VideoView videoGuide;

  @NonNull
  public final ImageView videoCover;

  @NonNull
  public final FrameLayout guideImageLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final TextView startButton;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * Argument order must match the call in bind, since neighbouring parameters share types:
   * titleText, subtitleText, nextButton and startButton are all TextView and would be swapped
   * silently.
   */
  private ActivitySplashGuide3Binding(@NonNull FrameLayout rootView, @NonNull VideoView videoGuide, @NonNull ImageView videoCover, @NonNull FrameLayout guideImageLayout, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView nextButton, @NonNull TextView startButton, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.videoGuide = videoGuide;
    this.videoCover = videoCover;
    this.guideImageLayout = guideImageLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.nextButton = nextButton;
    this.startButton = startButton;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashGuide3Binding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are taken from a parent and no attach is attempted.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashGuide3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash_guide3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashGuide3Binding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it names the missing view for the
    // message below.
    int id;
    missingId: {
      id = R.id.video_guide;
      VideoView videoGuide = ViewBindings.findChildViewById(rootView, id);
      if (videoGuide == null) {
        break missingId;
      }

      id = R.id.video_cover;
      ImageView videoCover = ViewBindings.findChildViewById(rootView, id);
      if (videoCover == null) {
        break missingId;
      }

      id = R.id.guide_image_layout;
      FrameLayout guideImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideImageLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // startButton is looked up after nextButton. If both are missing, only next_button appears
      // in the message, because the first failure ends the search.
      id = R.id.start_button;
      TextView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new ActivitySplashGuide3Binding((FrameLayout) rootView, videoGuide, videoCover, guideImageLayout, titleText, subtitleText, nextButton, startButton, bannerContainer);
    }
    // getResourceName maps the numeric id to its full resource name, which is appended to the
    // fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
