/*
 * Wraps the erase screen's header row, which holds a single required replace icon. Its bind is
 * called by AiPhotoEraseActivityBinding.bind with the include's root and throws if
 * erase_header_replace is absent beneath it.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

/**
 * Binding for ai_photo_erase_header: the erase screen's row with its replace icon.
 */
public final class AiPhotoEraseHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView replaceIv;

  private AiPhotoEraseHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView replaceIv) {
    this.rootView = rootView;
    this.replaceIv = replaceIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoEraseHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.erase_header_replace;
      ImageView replaceIv = ViewBindings.findChildViewById(rootView, id);
      if (replaceIv == null) {
        break missingId;
      }

      // The root passed in is cast to LinearLayout, so the included layout's root must be one.
      return new AiPhotoEraseHeaderBinding((LinearLayout) rootView, replaceIv);
    }
    // With one lookup, id can only be erase_header_replace when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
