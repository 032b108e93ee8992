/*
 * Inflates the AI photo templates fragment layout and resolves its header, tab strip and pager
 * into final fields. inflate creates the tree and passes it to bind. bind checks each id in order
 * and throws, naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for home_fragment_ai_photo_templates.
 */
public final class AiPhotoTemplatesFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /** The root itself: the page's content container. */
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private AiPhotoTemplatesFragmentBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout header, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    // No lookup feeds contentContainer: ViewBindings.findChildViewById searches only below the
    // root, so the root object is stored a second time under this name.
    this.contentContainer = rootView;
    this.header = header;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoTemplatesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPhotoTemplatesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout params from parent without being attached. If attachToParent is true,
    // parent must be non-null for addView to succeed.
    View root = inflater.inflate(R.layout.home_fragment_ai_photo_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPhotoTemplatesFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run header, tabLayout, viewPager; a break keeps the failing id in id. So a missing
    // tabLayout is reported even if viewPager is also absent.
    missingId: {
      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }
      // Succeeds only when the layout root is a LinearLayout; otherwise this cast throws
      // ClassCastException.
      return new AiPhotoTemplatesFragmentBinding((LinearLayout) rootView, header, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
