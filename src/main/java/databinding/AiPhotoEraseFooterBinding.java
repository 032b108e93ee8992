/*
 * Wraps the erase screen's top bar, reached through an include. It has only bind, with no inflate
 * overloads, and is built from AiPhotoEraseActivityBinding.bind on the include's root. bind
 * resolves the back and replace icons in order and throws naming the first id missing.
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
 * Binding for ai_photo_erase_footer: the erase screen's top bar with back and replace.
 */
public final class AiPhotoEraseFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivReplace;

  private AiPhotoEraseFooterBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivReplace) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivReplace = ivReplace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoEraseFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups are scoped to the include root, so erase_back must be a descendant of it, not
      // merely somewhere in the activity layout.
      id = R.id.erase_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.erase_replace;
      ImageView ivReplace = ViewBindings.findChildViewById(rootView, id);
      if (ivReplace == null) {
        break missingId;
      }

      return new AiPhotoEraseFooterBinding((LinearLayout) rootView, ivBack, ivReplace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
