/*
 * Finds the back and replace icons under a ConstraintLayout root and keeps them. There is no
 * inflate method and the constructor is private, so bind is the only way in; AiPhotoCropBinding
 * calls it on its included title bar view.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.R;

/**
 * Binding for the bottom bar included by the expand and filter panels: back and replace icons.
 */
public final class BadgeItemBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivReplace;

  private BadgeItemBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivReplace) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivReplace = ivReplace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeItemBinding2 bind(@NonNull View rootView) {
    // id tracks the lookup in progress: if the back icon is missing, the message names
    // badgeBackIcon and the replace icon is never looked up.
    int id;
    missingId: {
      id = R.id.badgeBackIcon;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.badgeReplaceIcon;
      ImageView ivReplace = ViewBindings.findChildViewById(rootView, id);
      if (ivReplace == null) {
        break missingId;
      }

      // Requires the included layout's root view to be a ConstraintLayout.
      return new BadgeItemBinding2((ConstraintLayout) rootView, ivBack, ivReplace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
