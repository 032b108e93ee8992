/*
 * Resolves four edit-screen layouts to their generated binding classes. A static table turns each
 * LayoutIds value into a local code 1–4. getDataBinder checks the root view's tag against the
 * expected "layout/<name>_0" string before building the binding. getLayoutId performs the reverse
 * lookup from tag to layout id, and convertBrIdToString names the bindable property ids.
 */
package com.cydelor.edit;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.edit.binding.EditFragmentBindingImpl;
import app.edit.binding.MusicPanelBinding;
import app.edit.binding.RelativeImagesBindingImpl;
import app.edit.binding.TextViewsBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * SparseIntArray.get yields 0 for an absent key, so local codes start at 1 and lookups test for
   * a positive code.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(4);

  static {
    layoutIds.put(LayoutIds.activity_mv_filter, 1);
    layoutIds.put(LayoutIds.layout_combine_editor_popwindow, 2);
    layoutIds.put(LayoutIds.layout_filter_photo_item, 3);
    layoutIds.put(LayoutIds.layout_music_panel, 4);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The module mappers this one sat beside (base adapters, the list adapter library, the base
    // and resource modules) are not part of this build: the base layouts are mapped by
    // androidx.databinding.DataBinderMapperImpl, which hands the edit layouts to this mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(0);
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // An unmapped layout gives code 0 and returns null without reading the tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A mapped layout inflated without a tag fails here, while a wrong tag throws
      // IllegalArgumentException naming the layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_mv_filter_0".equals(tag)) {
            return new EditFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_filter is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/layout_combine_editor_popwindow_0".equals(tag)) {
            return new TextViewsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_combine_editor_popwindow is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/layout_filter_photo_item_0".equals(tag)) {
            return new RelativeImagesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_filter_photo_item is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/layout_music_panel_0".equals(tag)) {
            // MusicPanelBinding takes an array of roots, so the single view is wrapped. Example: a
            // view tagged "layout/layout_music_panel_0" yields a binding over a one-element array.
            return new MusicPanelBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_music_panel is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. This multi-root form handles just code 4, so codes 1–3
      // fall out of the switch and return null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  4: {
          if ("layout/layout_music_panel_0".equals(tag)) {
            return new MusicPanelBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for layout_music_panel is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unrecognized tags give 0, the same value the table gives for unmapped layouts.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/activity_mv_filter_0":
        return LayoutIds.activity_mv_filter;
      case "layout/layout_combine_editor_popwindow_0":
        return LayoutIds.layout_combine_editor_popwindow;
      case "layout/layout_filter_photo_item_0":
        return LayoutIds.layout_filter_photo_item;
      case "layout/layout_music_panel_0":
        return LayoutIds.layout_music_panel;
      default:
        return 0;
    }
  }

  @Override
  public String convertBrIdToString(int id) {
    switch (id) {
      case DataBindingBr._all:
        return "_all";
      case DataBindingBr.loadingState:
        return "loadingState";
      case DataBindingBr.musicPanel:
        return "musicPanel";
      case DataBindingBr.progressState:
        return "progressState";
      default:
        // Any id other than the four listed gives null.
        return null;
    }
  }
}
