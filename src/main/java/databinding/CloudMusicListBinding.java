/*
 * Inflates the cloud music list screen and resolves its eight required views, several of them
 * custom widget types, into final fields. inflate builds the tree and calls bind, which fetches
 * each id in turn. bind returns a complete binding only when all eight are present; otherwise it
 * throws with the name of the first absent id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;
import com.cydelor.edit.cloudmusic.MusicCategoryViewPager;
import com.cydelor.edit.cloudmusic.MusicListViewPager;
import com.cydelor.edit.dialog.UnlockConfirmDialog;
import com.cydelor.home.main.view.LoadingView;

/**
 * Binding for activity_cloud_music_list: tabs, the category and music pagers, the touch strip over
 * the categories, the loading spinner and the unlock dialog.
 */
public final class CloudMusicListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tabFavorites;

  @NonNull
  public final TextView tabCollection;

  @NonNull
  public final MusicCategoryViewPager topViewpager;

  @NonNull
  public final View touchView;

  @NonNull
  public final MusicListViewPager musicViewpager;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final UnlockConfirmDialog unlockDialog;

  /**
   * Receives views that bind has already checked for null. Because the constructor is private,
   * bind is the only way to build an instance.
   */
  private CloudMusicListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tabFavorites, @NonNull TextView tabCollection, @NonNull MusicCategoryViewPager topViewpager, @NonNull View touchView, @NonNull MusicListViewPager musicViewpager, @NonNull LoadingView loadingView, @NonNull UnlockConfirmDialog unlockDialog) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tabFavorites = tabFavorites;
    this.tabCollection = tabCollection;
    this.topViewpager = topViewpager;
    this.touchView = touchView;
    this.musicViewpager = musicViewpager;
    this.loadingView = loadingView;
    this.unlockDialog = unlockDialog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudMusicListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudMusicListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params.
    // attachToParent set to true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_cloud_music_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudMusicListBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order, and a break leaves id on the failing view. If loading_view
    // is missing, the exception names that resource even when later ids are also missing.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) break missingId;
      id = R.id.tab_favorites;
      TextView tabFavorites = ViewBindings.findChildViewById(rootView, id);
      if (tabFavorites == null) break missingId;
      id = R.id.tab_collection;
      TextView tabCollection = ViewBindings.findChildViewById(rootView, id);
      if (tabCollection == null) break missingId;
      id = R.id.top_viewpager;
      // findChildViewById is generic, so each result is typed by the variable it is assigned to. A
      // view with this id but a different class fails at this assignment with ClassCastException,
      // before the null check.
      MusicCategoryViewPager topViewpager = ViewBindings.findChildViewById(rootView, id);
      if (topViewpager == null) break missingId;
      id = R.id.touch_view;
      View touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) break missingId;
      id = R.id.music_viewpager;
      MusicListViewPager musicViewpager = ViewBindings.findChildViewById(rootView, id);
      if (musicViewpager == null) break missingId;
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) break missingId;
      id = R.id.unlock_dialog;
      UnlockConfirmDialog unlockDialog = ViewBindings.findChildViewById(rootView, id);
      if (unlockDialog == null) break missingId;
      // The layout root must be a RelativeLayout for this cast to succeed.
      return new CloudMusicListBinding((RelativeLayout) rootView, ivBack, tabFavorites, tabCollection, topViewpager, touchView, musicViewpager, loadingView, unlockDialog);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message.
    // The failure is thrown as a NullPointerException carrying that text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
