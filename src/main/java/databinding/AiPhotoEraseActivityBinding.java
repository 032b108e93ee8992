/*
 * Binds the erase screen's layout, whose two included sub-layouts get their own binding objects.
 * bind finds each required child by id in order. For the footer and header it finds the include's
 * root and hands it to that sub-binding's bind, which checks the sub-layout's own views. The first
 * missing id at either level ends in a NullPointerException naming it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

/**
 * Binding for ai_photo_erase_activity: the notch spacer, the top bar (footerBinding: back,
 * replace), the photo container, the replace row (headerBinding) and the banner container.
 */
public final class AiPhotoEraseActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View viewTopNotchTool;

  @NonNull
  public final AiPhotoEraseFooterBinding footerBinding;

  @NonNull
  public final FrameLayout flCropContainer;

  @NonNull
  public final AiPhotoEraseHeaderBinding headerBinding;

  @NonNull
  public final FrameLayout flAdContainer;

  /**
   * contentLayout is not a separate argument: it is set to the same LinearLayout as rootView.
   */
  private AiPhotoEraseActivityBinding(@NonNull LinearLayout rootView, @NonNull View viewTopNotchTool, @NonNull AiPhotoEraseFooterBinding footerBinding, @NonNull FrameLayout flCropContainer, @NonNull AiPhotoEraseHeaderBinding headerBinding, @NonNull FrameLayout flAdContainer) {
    this.rootView = rootView;
    this.contentLayout = rootView;
    this.viewTopNotchTool = viewTopNotchTool;
    this.footerBinding = footerBinding;
    this.flCropContainer = flCropContainer;
    this.headerBinding = headerBinding;
    this.flAdContainer = flAdContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoEraseActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPhotoEraseActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ai_photo_erase_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPhotoEraseActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.erase_top_notch;
      View viewTopNotchTool = ViewBindings.findChildViewById(rootView, id);
      if (viewTopNotchTool == null) {
        break missingId;
      }

      // Only the include's root is found here. AiPhotoEraseFooterBinding.bind then needs
      // erase_back and erase_replace inside it, and throws from there, not from this method's
      // handler, if either is absent.
      id = R.id.erase_footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      AiPhotoEraseFooterBinding footerBinding = AiPhotoEraseFooterBinding.bind(footer);

      id = R.id.erase_crop_container;
      FrameLayout flCropContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCropContainer == null) {
        break missingId;
      }

      // Same two-step pattern as the footer: locate the include root, then let
      // AiPhotoEraseHeaderBinding.bind resolve erase_header_replace within it.
      id = R.id.erase_header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      AiPhotoEraseHeaderBinding headerBinding = AiPhotoEraseHeaderBinding.bind(header);

      id = R.id.erase_ad_container;
      FrameLayout flAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (flAdContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout and also becomes contentLayout in the constructor.
      return new AiPhotoEraseActivityBinding((LinearLayout) rootView, viewTopNotchTool, footerBinding, flCropContainer, headerBinding, flAdContainer);
    }
    // id holds the last id tried, which can only be one of this layout's own ids; missing ids
    // inside the included layouts are reported by the sub-bindings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
