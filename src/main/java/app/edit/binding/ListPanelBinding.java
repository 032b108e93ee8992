/*
 * Holds the ratio RecyclerView and the included template cover under a LinearLayout root. bind
 * checks the list first, then the include, and passes the include to CoverItemBinding.bind, which
 * checks its cover image in turn.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.R;

/**
 * Binding for layout_template_ratio_panel: the ratio list beside the template cover.
 */
public final class ListPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView ratioListRv;

  @NonNull
  public final CoverItemBinding layoutTemplate;

  private ListPanelBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView ratioListRv, @NonNull CoverItemBinding layoutTemplate) {
    this.rootView = rootView;
    this.ratioListRv = ratioListRv;
    this.layoutTemplate = layoutTemplate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ratioListRv;
      RecyclerView ratioListRv = ViewBindings.findChildViewById(rootView, id);
      if (ratioListRv == null) {
        break missingId;
      }

      id = R.id.layoutTemplate;
      // The include is fetched as a plain View and passed whole to CoverItemBinding.bind.
      View _layoutTemplate = ViewBindings.findChildViewById(rootView, id);
      if (_layoutTemplate == null) {
        break missingId;
      }
      CoverItemBinding layoutTemplate = CoverItemBinding.bind(_layoutTemplate);

      // The root must be a LinearLayout for this cast to pass.
      return new ListPanelBinding((LinearLayout) rootView, ratioListRv, layoutTemplate);
    }
    // id still names the lookup that failed: ratioListRv or layoutTemplate, whichever was missing
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
