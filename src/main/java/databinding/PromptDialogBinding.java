/*
 * Gives typed access to a prompt dialog's content container and its Cancel and Confirm buttons.
 * The inflate overloads create the view tree and hand its root to bind. bind looks up the three
 * children in a fixed order and either builds the binding or throws with the resource name of the
 * first child it could not find. Callers put their own content into container and wire the two
 * buttons through the public fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for home_dialog_prompt.
 */
public final class PromptDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  /**
   * Private, so every instance comes through bind, which has already checked that each view is
   * non-null.
   */
  private PromptDialogBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container, @NonNull Button btnCancel, @NonNull Button btnConfirm) {
    this.rootView = rootView;
    this.container = container;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which is what bind needs. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.home_dialog_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptDialogBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in the order container, btnCancel, btnConfirm. When several are
    // missing, only the first one in that order is reported.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }
      // The cast fails with ClassCastException if the root is not a LinearLayout.
      return new PromptDialogBinding((LinearLayout) rootView, container, btnCancel, btnConfirm);
    }
    // getResourceName gives the full package:type/name form of the ID, so the exception says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
