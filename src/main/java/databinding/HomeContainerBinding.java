/*
 * Gives typed references to the views of the home_layout_home_container layout, which HomeBinding
 * binds through an include. An inflate method builds the tree and calls bind. bind looks up each
 * required child by ID in order, and the first one that is missing ends the call with a
 * NullPointerException naming that ID. Otherwise it builds the immutable binding with the root
 * cast to FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.cydelor.base.view.banner.HomeBannerView;
import com.cydelor.home.R;
import com.cydelor.home.main.view.HomeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for home_layout_home_container: the home tab strip with its pager, under a banner
 */
public final class HomeContainerBinding implements ViewBinding {
  /**
   * Root of the container layout; bind requires it to be a FrameLayout, and an include that uses
   * this layout must keep that root type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A custom refresh layout type; findChildViewById's generic return is assigned straight to it,
   * so a view of another type under this ID fails with ClassCastException.
   */
  @NonNull
  public final HomeRefreshLayout refreshLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Both this field and bannerView have the type HomeBannerView but are looked up under different
   * IDs, so the layout must contain two such views.
   */
  @NonNull
  public final HomeBannerView homeBannerContainer;

  @NonNull
  public final HomeBannerView bannerView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Held only as a plain View between the tab strip and the pager lookups.
   */
  @NonNull
  public final View contentView;

  @NonNull
  public final ViewPager2 viewPager;

  private HomeContainerBinding(@NonNull FrameLayout rootView, @NonNull HomeRefreshLayout refreshLayout, @NonNull AppBarLayout appBarLayout, @NonNull HomeBannerView homeBannerContainer, @NonNull HomeBannerView bannerView, @NonNull TabLayout tabLayout, @NonNull View contentView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.appBarLayout = appBarLayout;
    this.homeBannerContainer = homeBannerContainer;
    this.bannerView = bannerView;
    this.tabLayout = tabLayout;
    this.contentView = contentView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout parameters; with attachToParent true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.home_layout_home_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeContainerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it naming the first missing view;
    // refresh_layout is checked first and view_pager last.
    missingId: {
      id = R.id.refresh_layout;
      HomeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.home_banner_container;
      HomeBannerView homeBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeBannerContainer == null) {
        break missingId;
      }

      id = R.id.banner_view;
      HomeBannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.content_view;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Only reached when all seven lookups succeeded.
      return new HomeContainerBinding((FrameLayout) rootView, refreshLayout, appBarLayout, homeBannerContainer, bannerView, tabLayout, contentView, viewPager);
    }
    // getResourceName gives the package:type/entry name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
