/*
 * Binds the home AI photo banner item: a TextureView, a cover image and a free-try label inside a
 * FrameLayout root. inflate hands the new root to bind, which resolves the three ids in order and
 * throws on the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for home_item_ai_photo_banner.
 */
public final class AiPhotoBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvFreeTry;

  private AiPhotoBannerBinding(@NonNull FrameLayout rootView, @NonNull TextureView textureView, @NonNull ImageView ivCover, @NonNull TextView tvFreeTry) {
    this.rootView = rootView;
    this.textureView = textureView;
    this.ivCover = ivCover;
    this.tvFreeTry = tvFreeTry;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPhotoBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching is left to the addView call, so it happens only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.home_item_ai_photo_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPhotoBannerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to the view that was not found.
    missingId: {
      id = R.id.textureView;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }
      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }
      id = R.id.tvFreeTry;
      TextView tvFreeTry = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeTry == null) {
        break missingId;
      }
      // All three children exist at this point; the root is cast to FrameLayout.
      return new AiPhotoBannerBinding((FrameLayout) rootView, textureView, ivCover, tvFreeTry);
    }
    // For example, a missing tvFreeTry leaves id as R.id.tvFreeTry, whose resource name ends the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
