/*
 * Finds the title text and the node bar under a ConstraintLayout root; EditFragmentBindingImpl
 * builds it through bind from the filter header's slot.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.R;
import com.cydelor.edit.view.NodePointProcessBar;

/**
 * Binding for the label row included by the expand and filter panels: a title and the node bar.
 */
public final class LabelItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final NodePointProcessBar processBar;

  private LabelItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView, @NonNull NodePointProcessBar processBar) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.processBar = processBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelItemBinding bind(@NonNull View rootView) {
    // Set before each of the two lookups, so a missing title reports labelTitleView, and a present
    // title with a missing bar reports labelProcessBar.
    int id;
    missingId: {
      id = R.id.labelTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.labelProcessBar;
      // The result is assigned as NodePointProcessBar, so a view of another type under this id
      // fails here with a ClassCastException.
      NodePointProcessBar processBar = ViewBindings.findChildViewById(rootView, id);
      if (processBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to pass.
      return new LabelItemBinding((ConstraintLayout) rootView, titleView, processBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
