/*
 * Gives typed access to a guide page's views: a video, an image, a background container, a Next
 * row with its text and icon, and a banner container. The inflate overloads build the tree and
 * pass its root to bind. bind resolves all seven children by ID in a fixed order, and the binding
 * only exists once every one is found. A missing child ends in a NullPointerException naming the
 * resource rather than a partly filled binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for splash_guide1: the first guide page: guide video and its cover, the sized background art, the Next button and the banner slot.
 */
public final class SplashGuide1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VideoView videoGuide;

  @NonNull
  public final ImageView guideImage;

  @NonNull
  public final FrameLayout backgroundContainer;

  @NonNull
  public final LinearLayout nextContainer;

  @NonNull
  public final TextView nextText;

  @NonNull
  public final ImageView nextIcon;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * Private, so instances only come from bind, after all seven lookups have returned non-null
   * views.
   */
  private SplashGuide1Binding(@NonNull FrameLayout rootView, @NonNull VideoView videoGuide, @NonNull ImageView guideImage, @NonNull FrameLayout backgroundContainer, @NonNull LinearLayout nextContainer, @NonNull TextView nextText, @NonNull ImageView nextIcon, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.videoGuide = videoGuide;
    this.guideImage = guideImage;
    this.backgroundContainer = backgroundContainer;
    this.nextContainer = nextContainer;
    this.nextText = nextText;
    this.nextIcon = nextIcon;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashGuide1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashGuide1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the page root itself, with parent only giving layout
    // params; the root is then added by hand when asked. If attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.splash_guide1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashGuide1Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run from video_guide down to banner_container, and each one records its ID before
    // searching. When several views are missing, the exception names the first one in this order.
    missingId: {
      id = R.id.video_guide;
      VideoView videoGuide = ViewBindings.findChildViewById(rootView, id);
      if (videoGuide == null) {
        break missingId;
      }

      id = R.id.guide_image;
      ImageView guideImage = ViewBindings.findChildViewById(rootView, id);
      if (guideImage == null) {
        break missingId;
      }

      id = R.id.background_container;
      FrameLayout backgroundContainer = ViewBindings.findChildViewById(rootView, id);
      if (backgroundContainer == null) {
        break missingId;
      }

      id = R.id.next_container;
      LinearLayout nextContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextContainer == null) {
        break missingId;
      }

      id = R.id.next_text;
      TextView nextText = ViewBindings.findChildViewById(rootView, id);
      if (nextText == null) {
        break missingId;
      }

      id = R.id.next_icon;
      ImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
      if (nextIcon == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type fails here with ClassCastException.
      return new SplashGuide1Binding((FrameLayout) rootView, videoGuide, guideImage, backgroundContainer, nextContainer, nextText, nextIcon, bannerContainer);
    }
    // getResourceName turns the recorded int ID back into its package:type/name text, so a layout
    // that drops a view gives a readable failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
