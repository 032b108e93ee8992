/*
 * Gives typed references to the views of the home_activity_home layout, including two nested
 * bindings for included layouts. An inflate method builds the tree and hands the root to bind.
 * bind looks up every required view by ID in a fixed order, and for the two includes it calls the
 * nested binding's own bind on the found view. The first missing view stops the process with a
 * NullPointerException naming its ID. Otherwise all views, with the root cast to ConstraintLayout,
 * go to the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.home.R;
import com.cydelor.home.main.giftbox.GiftBoxAnimView;
import com.cydelor.home.main.view.LoadingView;
import databinding.HomeContainerBinding;
import databinding.HomeTitleBinding;

/**
 * Binding for home_activity_home: the home screen: title bar, tab content, state views and the gift box entrance
 */
public final class HomeBinding implements ViewBinding {
  /**
   * Root of the activity layout; bind casts the given view to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View statusBar;

  @NonNull
  public final View topBar;

  /**
   * Bound from R.id.iv_top, so the field name and the layout ID differ.
   */
  @NonNull
  public final View topButton;

  @NonNull
  public final View headerLeft;

  @NonNull
  public final View headerTitle;

  @NonNull
  public final View headerRight;

  @NonNull
  public final View headerAction;

  @NonNull
  public final ImageView ivTitleLogo;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivGift;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivFollow;

  /**
   * Built by HomeTitleBinding.bind on the view found at include_home_title, so its own children
   * are checked when this binding is built.
   */
  @NonNull
  public final HomeTitleBinding includeHomeTitle;

  /**
   * Built by HomeContainerBinding.bind on the view found at include_home_content.
   */
  @NonNull
  public final HomeContainerBinding includeHomeContent;

  @NonNull
  public final View stateLayout;

  @NonNull
  public final ImageView ivState;

  @NonNull
  public final TextView tvStateTitle;

  @NonNull
  public final TextView tvStateRetry;

  /**
   * Bound from R.id.btn_retry, held only as a View.
   */
  @NonNull
  public final View retryButton;

  @NonNull
  public final LoadingView loadingView;

  /**
   * A ConstraintLayout Group, which sets visibility for the views it references as one unit.
   */
  @NonNull
  public final Group groupGiftBox;

  @NonNull
  public final View giftBoxContainer;

  @NonNull
  public final View giftBoxBackground;

  @NonNull
  public final GiftBoxAnimView giftBoxView;

  /**
   * Bound from R.id.iv_gift_box_close, held only as a View.
   */
  @NonNull
  public final View closeView;

  /**
   * Private so bind is the only path in; the argument order must match the order used in the call
   * at the end of bind.
   */
  private HomeBinding(@NonNull ConstraintLayout rootView, @NonNull View statusBar, @NonNull View topBar, @NonNull View topButton, @NonNull View headerLeft, @NonNull View headerTitle, @NonNull View headerRight, @NonNull View headerAction, @NonNull ImageView ivTitleLogo, @NonNull ImageView ivSearch, @NonNull ImageView ivGift, @NonNull ImageView ivVip, @NonNull ImageView ivSetting, @NonNull ImageView ivFollow, @NonNull HomeTitleBinding includeHomeTitle, @NonNull HomeContainerBinding includeHomeContent, @NonNull View stateLayout, @NonNull ImageView ivState, @NonNull TextView tvStateTitle, @NonNull TextView tvStateRetry, @NonNull View retryButton, @NonNull LoadingView loadingView, @NonNull Group groupGiftBox, @NonNull View giftBoxContainer, @NonNull View giftBoxBackground, @NonNull GiftBoxAnimView giftBoxView, @NonNull View closeView) {
    this.rootView = rootView;
    this.statusBar = statusBar;
    this.topBar = topBar;
    this.topButton = topButton;
    this.headerLeft = headerLeft;
    this.headerTitle = headerTitle;
    this.headerRight = headerRight;
    this.headerAction = headerAction;
    this.ivTitleLogo = ivTitleLogo;
    this.ivSearch = ivSearch;
    this.ivGift = ivGift;
    this.ivVip = ivVip;
    this.ivSetting = ivSetting;
    this.ivFollow = ivFollow;
    this.includeHomeTitle = includeHomeTitle;
    this.includeHomeContent = includeHomeContent;
    this.stateLayout = stateLayout;
    this.ivState = ivState;
    this.tvStateTitle = tvStateTitle;
    this.tvStateRetry = tvStateRetry;
    this.retryButton = retryButton;
    this.loadingView = loadingView;
    this.groupGiftBox = groupGiftBox;
    this.giftBoxContainer = giftBoxContainer;
    this.giftBoxBackground = giftBoxBackground;
    this.giftBoxView = giftBoxView;
    this.closeView = closeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout parameters; with attachToParent true,
    // parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.home_activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    int id;
    // Every step assigns id before its search, so whenever a lookup returns null the break leaves
    // id naming the first view in this order that is missing.
    missingId: {
      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.top_bar;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The iv_top view is stored as topButton.
      id = R.id.iv_top;
      View topButton = ViewBindings.findChildViewById(rootView, id);
      if (topButton == null) {
        break missingId;
      }

      id = R.id.header_left;
      View headerLeft = ViewBindings.findChildViewById(rootView, id);
      if (headerLeft == null) {
        break missingId;
      }

      id = R.id.header_title;
      View headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.header_right;
      View headerRight = ViewBindings.findChildViewById(rootView, id);
      if (headerRight == null) {
        break missingId;
      }

      id = R.id.header_action;
      View headerAction = ViewBindings.findChildViewById(rootView, id);
      if (headerAction == null) {
        break missingId;
      }

      id = R.id.iv_title_logo;
      ImageView ivTitleLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleLogo == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_gift;
      ImageView ivGift = ViewBindings.findChildViewById(rootView, id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_follow;
      ImageView ivFollow = ViewBindings.findChildViewById(rootView, id);
      if (ivFollow == null) {
        break missingId;
      }

      id = R.id.include_home_title;
      // The include's root is found here by the include's ID and then handed to the nested
      // binding.
      View includeHomeTitleView = ViewBindings.findChildViewById(rootView, id);
      if (includeHomeTitleView == null) {
        break missingId;
      }
      // HomeTitleBinding.bind casts this view to LinearLayout and throws its own
      // NullPointerException, naming the inner ID, if one of its children is missing; that
      // exception passes straight out of this method.
      HomeTitleBinding includeHomeTitle = HomeTitleBinding.bind(includeHomeTitleView);

      id = R.id.include_home_content;
      View includeHomeContentView = ViewBindings.findChildViewById(rootView, id);
      if (includeHomeContentView == null) {
        break missingId;
      }
      // HomeContainerBinding.bind casts this view to FrameLayout and checks its seven children,
      // throwing its own NullPointerException if any is missing.
      HomeContainerBinding includeHomeContent = HomeContainerBinding.bind(includeHomeContentView);

      id = R.id.state_layout;
      View stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.iv_state;
      ImageView ivState = ViewBindings.findChildViewById(rootView, id);
      if (ivState == null) {
        break missingId;
      }

      id = R.id.tv_state_title;
      TextView tvStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStateTitle == null) {
        break missingId;
      }

      id = R.id.tv_state_retry;
      TextView tvStateRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvStateRetry == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      View retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.group_gift_box;
      // The Group is looked up like any other view, so it must carry this ID in the layout.
      Group groupGiftBox = ViewBindings.findChildViewById(rootView, id);
      if (groupGiftBox == null) {
        break missingId;
      }

      id = R.id.gift_box_container;
      View giftBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (giftBoxContainer == null) {
        break missingId;
      }

      id = R.id.gift_box_background;
      View giftBoxBackground = ViewBindings.findChildViewById(rootView, id);
      if (giftBoxBackground == null) {
        break missingId;
      }

      id = R.id.gift_box_view;
      GiftBoxAnimView giftBoxView = ViewBindings.findChildViewById(rootView, id);
      if (giftBoxView == null) {
        break missingId;
      }

      id = R.id.iv_gift_box_close;
      // The iv_gift_box_close view is stored as closeView.
      View closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded and both nested bindings were built.
      return new HomeBinding((ConstraintLayout) rootView, statusBar, topBar, topButton, headerLeft, headerTitle, headerRight, headerAction, ivTitleLogo, ivSearch, ivGift, ivVip, ivSetting, ivFollow, includeHomeTitle, includeHomeContent, stateLayout, ivState, tvStateTitle, tvStateRetry, retryButton, loadingView, groupGiftBox, giftBoxContainer, giftBoxBackground, giftBoxView, closeView);
    }
    // getResourceName turns the failing ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
