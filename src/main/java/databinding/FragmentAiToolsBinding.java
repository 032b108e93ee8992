/*
 * Gives typed references to the views of the home_fragment_ai_tools layout, so callers need no
 * findViewById lookups. Either inflate method builds the view tree and hands its root to bind.
 * bind looks up each required child by ID and passes them all, with the root cast to FrameLayout,
 * to the private constructor. The fields are final, so each instance keeps the same views for its
 * whole life.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.cydelor.home.main.view.LoadingView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for home_fragment_ai_tools.
 */
public final class FragmentAiToolsBinding implements ViewBinding {
  /**
   * The layout's root; bind casts the given view to FrameLayout, so a root of any other type fails
   * with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View statusBarView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ImageView ivTop;

  /**
   * Private, so bind is the only way in, and every field is checked non-null before it is stored.
   */
  private FragmentAiToolsBinding(@NonNull FrameLayout rootView, @NonNull View statusBarView, @NonNull RecyclerView recyclerView, @NonNull LoadingView loadingView, @NonNull ImageView ivTop) {
    this.rootView = rootView;
    this.statusBarView = statusBarView;
    this.recyclerView = recyclerView;
    this.loadingView = loadingView;
    this.ivTop = ivTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and no attaching, so the root gets no
    // layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view; attaching happens below only when asked, and then parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.home_fragment_ai_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiToolsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its search, so when a lookup returns null the break leaves id
    // holding that missing view's ID; the first missing view in this order is the one reported.
    missingId: {
      id = R.id.statusBarView;
      View statusBarView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarView == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      id = R.id.ivTop;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }
      return new FragmentAiToolsBinding((FrameLayout) rootView, statusBarView, recyclerView, loadingView, ivTop);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
