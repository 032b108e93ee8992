/*
 * Binds the share preview screen, a CoordinatorLayout root with an app bar, a RecyclerView, a
 * video play view and a title. inflate creates the layout with the parent's LayoutParams,
 * optionally attaches it, and passes the new root to bind. bind looks up the four children by ID
 * in order and only then casts the root. The video play view is exposed a second time as
 * shareVideoView. A missing child raises a NullPointerException naming its resource.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.save.view.ShareVideoPlayView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SharePreviewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ShareVideoPlayView videoPlayView;

  @NonNull
  public final TextView titleView;
  /** The names the callers use, for the same views. */
  @NonNull
  public final ShareVideoPlayView shareVideoView;

  private SharePreviewBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RecyclerView recyclerView, @NonNull ShareVideoPlayView videoPlayView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.recyclerView = recyclerView;
    this.videoPlayView = videoPlayView;
    this.titleView = titleView;
    this.shareVideoView = videoPlayView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the value passed to bind as the preview root; addView below
    // attaches it only when requested.
    View root = inflater.inflate(LayoutIds.share_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePreviewBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is app_bar, recycler_view, video_play_view, title_view, and the first
    // missing one in that order is the one named.
    missingId: {
      id = ResourceIds.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.video_play_view;
      ShareVideoPlayView videoPlayView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayView == null) {
        break missingId;
      }

      id = ResourceIds.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The cast runs only after all four lookups succeed, so a wrong root type shows up as
      // ClassCastException only when every child exists.
      return new SharePreviewBinding((CoordinatorLayout) rootView, appBar, recyclerView,
          videoPlayView, titleView);
    }
    // getResourceName turns the ID left in id into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
