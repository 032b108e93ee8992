/*
 * Data binding for a report dialog layout that takes no bind variables; its only work is writing
 * the app-name string into the text view. Construction marks the binding dirty and requests a
 * rebind. The framework later calls executeBindings, which clears the flag under the lock and, if
 * bit 0x1 was set, applies the string. hasPendingBindings reports the flag in between.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;
import com.cydelor.base.view.DetailReport;

/**
 * Data binding for dialog_report, the thank-you dialog after a report. Its one binding expression
 * puts the app name into the thank-you line through DetailReport.setAppNameText.
 */
public final class ReportDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvReportAppName;

  @NonNull
  public final Button closeButton;

  /**
   * Starts at -1, with all bits set, so the binding counts as pending even before the constructor
   * calls invalidateAll. Bit 0x1 is the only bit read.
   */
  private long mDirtyFlags = -1;

  private ReportDialogBinding(@Nullable Object bindingComponent, @NonNull View root,
      @NonNull TextView tvReportAppName, @NonNull Button closeButton) {
    // The 0 tells the base class there are no local fields to observe, which matches onFieldChange
    // never reporting a change.
    super(bindingComponent, root, 0);
    this.tvReportAppName = tvReportAppName;
    this.closeButton = closeButton;
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static ReportDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation passes no binding component.
    return bind(root, null);
  }

  @NonNull
  public static ReportDialogBinding bind(@NonNull View rootView, @Nullable Object component) {
    int id;
    missingId: {
      id = R.id.tv_report_app_name;
      TextView tvReportAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvReportAppName == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The cast only checks that the root is a LinearLayout; the constructor itself accepts any
      // View.
      return new ReportDialogBinding(component, (LinearLayout) rootView, tvReportAppName,
          closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every ID because this layout declares no variables to set.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Reading and clearing under one lock means an invalidateAll that runs during this call sets
      // the flag again and is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      DetailReport.setAppNameText(tvReportAppName,
          tvReportAppName.getResources().getString(R.string.app_name));
    }
  }
}
