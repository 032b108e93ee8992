/*
 * Binds a list row whose FrameLayout root holds one NodePointProcessBar. inflate inflates the row
 * layout, attaches it only on request, and passes it to bind. bind finds the bar by id and throws
 * a NullPointerException naming that id when the bar is absent.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.R;
import com.cydelor.edit.view.NodePointProcessBar;

/**
 * Binding for process_bar_item: a list row holding one node bar.
 */
public final class ProcessBarItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NodePointProcessBar processBar;

  private ProcessBarItemBinding(@NonNull FrameLayout rootView, @NonNull NodePointProcessBar processBar) {
    this.rootView = rootView;
    this.processBar = processBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProcessBarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProcessBarItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, and the manual addView below runs only when attachToParent is
    // true, so parent may be null otherwise.
    View root = inflater.inflate(LayoutIds.processBarItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProcessBarItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById returns null rather than throwing when the id is not found, which is
      // what the check below relies on.
      id = R.id.itemProcessBar;
      NodePointProcessBar processBar = ViewBindings.findChildViewById(rootView, id);
      if (processBar == null) {
        break missingId;
      }

      // The cast assumes the row layout's root is a FrameLayout.
      return new ProcessBarItemBinding((FrameLayout) rootView, processBar);
    }
    // getResourceName converts the missing int id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
