package androidx.databinding;

import android.view.View;

import com.cydelor.base.R;

import databinding.DetailReportMoreBinding;
import databinding.FaceFusionProgressBinding;
import databinding.ReportDialogBinding;

/**
 * The layout-to-binding table that DataBindingUtil looks up (the data binding compiler writes this
 * class in a Gradle build; here the hand-written bindings in package databinding are listed).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final DataBinderMapper EDIT = new com.cydelor.edit.DataBinderMapperImpl();

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.dialog_report) {
      return ReportDialogBinding.bind(view, component);
    }
    if (layoutId == R.layout.popup_detail_more) {
      return DetailReportMoreBinding.bind(view, component);
    }
    if (layoutId == R.layout.view_face_fusion_progress) {
      return FaceFusionProgressBinding.bind(view, component);
    }
    // The edit module's data-binding layouts.
    return EDIT.getDataBinder(component, view, layoutId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length != 1) {
      return null;
    }
    return getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    return EDIT.getLayoutId(tag);
  }

  @Override
  public String convertBrIdToString(int id) {
    return null;
  }
}
