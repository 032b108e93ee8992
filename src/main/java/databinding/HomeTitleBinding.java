/*
 * Gives typed references to the three views of the home_layout_home_title layout, which
 * HomeBinding binds through an include. bind looks up each child by ID in order and throws a
 * NullPointerException naming the first one that is missing. Otherwise it builds the binding with
 * the root cast to LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.home.R;

/**
 * Binding for home_layout_home_title: the title row
 */
public final class HomeTitleBinding implements ViewBinding {
  /**
   * Root of the title row; bind casts the given view to LinearLayout, so an include that uses this
   * layout must keep that root type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.iv_title_icon and held only as a View.
   */
  @NonNull
  public final View titleIcon;

  /**
   * Bound from R.id.btn_subscribe and held only as a View.
   */
  @NonNull
  public final View subscribeButton;

  @NonNull
  public final View vipEntry;

  private HomeTitleBinding(@NonNull LinearLayout rootView, @NonNull View titleIcon, @NonNull View subscribeButton, @NonNull View vipEntry) {
    this.rootView = rootView;
    this.titleIcon = titleIcon;
    this.subscribeButton = subscribeButton;
    this.vipEntry = vipEntry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since the root is added to it with
    // addView.
    View root = inflater.inflate(R.layout.home_layout_home_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeTitleBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it holding the ID that was not found.
    missingId: {
      id = R.id.iv_title_icon;
      View titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.btn_subscribe;
      View subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.vip_entry;
      View vipEntry = ViewBindings.findChildViewById(rootView, id);
      if (vipEntry == null) {
        break missingId;
      }

      // Only reached when all three children were found.
      return new HomeTitleBinding((LinearLayout) rootView, titleIcon, subscribeButton, vipEntry);
    }
    // getResourceName turns the missing ID into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
