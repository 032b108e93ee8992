/*
 * Wraps a LinearLayoutCompat root that contains a single RecyclerView and exposes the list under
 * two names. Only bind exists, so the layout must be inflated elsewhere and its root passed in.
 */
package app.edit.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView listView;
  /** The names the callers use, for the same views. */
  @NonNull
  public final RecyclerView ratioListRv;

  private RecyclerListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView listView) {
    this.rootView = rootView;
    this.listView = listView;
    this.ratioListRv = listView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerListBinding bind(@NonNull View rootView) {
    // With one required view, a direct check takes the place of the labeled block used by the
    // multi-view bindings; a missing list throws a NullPointerException naming list_view's
    // resource.
    int id = ResourceIds.list_view;
    RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
    if (listView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root that is not a LinearLayoutCompat throws ClassCastException here, after the list has
    // been found.
    return new RecyclerListBinding((LinearLayoutCompat) rootView, listView);
  }
}
