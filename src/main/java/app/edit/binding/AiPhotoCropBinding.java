/*
 * Looks up the AI crop screen's seven child views by id under a ConstraintLayout root and keeps
 * them in final fields, wrapping the title bar and generate bar includes in their own bindings.
 * Callers either inflate the layout through inflate, which then calls bind, or pass an already
 * inflated root straight to bind. bind checks the views one at a time and stops at the first
 * missing one, throwing with that view's resource name; otherwise it builds the binding once and
 * the fields never change afterwards.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.R;

/**
 * Binding for ai_photo_crop: the AI crop screen with its title bar, crop and ad containers, ratio panel stub and generate bar.
 */
public final class AiPhotoCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View viewTopNotchTool;

  @NonNull
  public final BadgeItemBinding2 layoutTitleBar;

  @NonNull
  public final FrameLayout flCropContainer;

  @NonNull
  public final TextView viewToolsTip;

  @NonNull
  public final ViewStub ratioPanelStub;

  @NonNull
  public final FrameLayout flAdContainer;

  @NonNull
  public final GenerateItemBinding layoutGenerate;

  /**
   * Private, so an instance only comes from bind, which has already checked that each view is
   * present.
   */
  private AiPhotoCropBinding(@NonNull ConstraintLayout rootView, @NonNull View viewTopNotchTool, @NonNull BadgeItemBinding2 layoutTitleBar, @NonNull FrameLayout flCropContainer, @NonNull TextView viewToolsTip, @NonNull ViewStub ratioPanelStub, @NonNull FrameLayout flAdContainer, @NonNull GenerateItemBinding layoutGenerate) {
    this.rootView = rootView;
    this.viewTopNotchTool = viewTopNotchTool;
    this.layoutTitleBar = layoutTitleBar;
    this.flCropContainer = flCropContainer;
    this.viewToolsTip = viewToolsTip;
    this.ratioPanelStub = ratioPanelStub;
    this.flAdContainer = flAdContainer;
    this.layoutGenerate = layoutGenerate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoCropBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from the root's layout
    // attributes, so the caller attaches the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPhotoCropBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, then adds the root by hand; when attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(LayoutIds.aiPhotoCrop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPhotoCropBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it still holds the id of the first view
    // that was not found.
    int id;
    missingId: {
      id = R.id.viewTopNotchTool;
      View viewTopNotchTool = ViewBindings.findChildViewById(rootView, id);
      if (viewTopNotchTool == null) {
        break missingId;
      }

      id = R.id.layoutTitleBar;
      View _layoutTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (_layoutTitleBar == null) {
        break missingId;
      }
      // The include is checked for presence first; its own bind then checks its two icons and
      // throws by itself if either is missing.
      BadgeItemBinding2 layoutTitleBar = BadgeItemBinding2.bind(_layoutTitleBar);

      id = R.id.flCropContainer;
      FrameLayout flCropContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCropContainer == null) {
        break missingId;
      }

      id = R.id.viewToolsTip;
      TextView viewToolsTip = ViewBindings.findChildViewById(rootView, id);
      if (viewToolsTip == null) {
        break missingId;
      }

      id = R.id.ratioPanelStub;
      ViewStub ratioPanelStub = ViewBindings.findChildViewById(rootView, id);
      if (ratioPanelStub == null) {
        break missingId;
      }

      id = R.id.flAdContainer;
      FrameLayout flAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (flAdContainer == null) {
        break missingId;
      }

      id = R.id.layoutGenerate;
      View _layoutGenerate = ViewBindings.findChildViewById(rootView, id);
      if (_layoutGenerate == null) {
        break missingId;
      }
      GenerateItemBinding layoutGenerate = GenerateItemBinding.bind(_layoutGenerate);

      // The cast needs the layout's root to be a ConstraintLayout; any other root type fails here
      // with a ClassCastException, not the missing-view error.
      return new AiPhotoCropBinding((ConstraintLayout) rootView, viewTopNotchTool, layoutTitleBar, flCropContainer, viewToolsTip, ratioPanelStub, flAdContainer, layoutGenerate);
    }
    // Reached only through a break: if viewToolsTip is absent, id is R.id.viewToolsTip and the
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
