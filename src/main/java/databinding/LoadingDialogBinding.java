/*
 * Gives typed references to the message text and the confirm view of the
 * dialog_face_fusion_loading layout. An inflate method builds the tree and calls bind, which looks
 * up both views by ID. If one is missing, bind throws a NullPointerException naming its ID.
 * Otherwise it builds the binding with the root cast to LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.base.R;

/**
 * Binding for dialog_face_fusion_loading: the message and the confirm button.
 */
public final class LoadingDialogBinding implements ViewBinding {
  /**
   * Root of the dialog layout; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvMessage;

  /**
   * Typed as TextView, not Button, and bound from R.id.face_fusion_loading_confirm, so the layout
   * only has to provide a TextView under that ID.
   */
  @NonNull
  public final TextView confirmButton;

  private LoadingDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMessage, @NonNull TextView confirmButton) {
    this.rootView = rootView;
    this.tvMessage = tvMessage;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must not be null, because the root is added to it with
    // addView.
    View root = inflater.inflate(R.layout.dialog_face_fusion_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it naming the missing view; the message is
    // checked before the confirm view.
    missingId: {
      id = R.id.face_fusion_loading_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.face_fusion_loading_confirm;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // Only reached when both lookups succeeded.
      return new LoadingDialogBinding((LinearLayout) rootView, tvMessage, confirmButton);
    }
    // getResourceName turns the missing ID into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
