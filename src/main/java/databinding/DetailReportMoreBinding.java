/*
 * Inflates the detail more popup as a data binding and resolves its three text rows into fields.
 * With no variables and no observed fields, every data binding hook is a no-op. The object
 * therefore only holds the views and can be retrieved from its root view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Data binding for popup_detail_more, the detail screen's "more" popup: dislike, report and close
 * rows. The layout has no binding expressions.
 */
public final class DetailReportMoreBinding extends ViewDataBinding {
  @NonNull
  public final TextView dislikeButton;

  @NonNull
  public final TextView reportButton;

  @NonNull
  public final TextView closeButton;

  private DetailReportMoreBinding(@Nullable Object bindingComponent, @NonNull View root,
      @NonNull TextView dislikeButton, @NonNull TextView reportButton,
      @NonNull TextView closeButton) {
    // Passing 0 tells ViewDataBinding there are no observable fields to track. setRootTag then
    // tags the root so the binding can later be fetched from that view.
    super(bindingComponent, root, 0);
    this.dislikeButton = dislikeButton;
    this.reportButton = reportButton;
    this.closeButton = closeButton;
    setRootTag(root);
  }

  @NonNull
  public static DetailReportMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailReportMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_detail_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds with a null component, so no custom binding component is supplied.
    return bind(root, null);
  }

  @NonNull
  public static DetailReportMoreBinding bind(@NonNull View rootView, @Nullable Object component) {
    int id;
    // id holds the last id tried, so a break reports the first of the three rows that is missing.
    missingId: {
      id = R.id.dislike_button;
      TextView dislikeButton = ViewBindings.findChildViewById(rootView, id);
      if (dislikeButton == null) {
        break missingId;
      }

      id = R.id.report_button;
      TextView reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast fails otherwise even though the constructor
      // accepts any View.
      return new DetailReportMoreBinding(component, (LinearLayout) rootView, dislikeButton,
          reportButton, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // Nothing is ever dirty, so executePendingBindings finds no work.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variable ids exist, so every setVariable call returns false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
