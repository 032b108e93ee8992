/*
 * Loads filter resource groups and turns them into FilterGroup entries with FilterItem children
 * for a list, and downloads or opens a filter's package on disk. requestFilters first checks a
 * 24-hour JSON cache in shared preferences and falls back to that cache when offline. Otherwise it
 * asks the resource component for remote groups, and a successful remote reply rewrites the cache
 * and its timestamp. A FilterCallback may be called more than once: with an expired cache and a
 * network, it gets the cached list first and the remote result or failure later. Packages live in
 * one folder per resource id, which downloadFilter writes and getFilter reads.
 */
package com.cydelor.edit.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.base.AppSettings2;
import com.cydelor.base.CountryCodeManager;
import com.cydelor.base.bean.DownLoadType;
import com.cydelor.base.util.PathUtils;
import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.PathNameUtils;
import com.cydelor.edit.StringRes;
import com.cydelor.base.net.ServerRequestManager;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.common.utils.NetworkUtils;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.res.IResComponent;
import com.calnonex.component.base.component.res.RemoteResource;
import com.calnonex.component.base.component.res.ResourceGroup;
import com.calnonex.component.base.component.res.bean.ResType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import download.FileWriteCallback;
import json.JsonUtil;
import kotlin.Unit;
import com.cydelor.common.utils.SpUtils;
import com.cydelor.common.utils.ToastUtils;
import video.VideoPathUtils;

public class FilterManager {
  /**
   * Fetched once when the singleton is built and used for every remote request.
   */
  private IResComponent resourceService;
  public interface FilterCallback {
    void onSuccess(List<FilterItem> filterGroups);

    void onFailure(String msg);
  }

  public static FilterManager getInstance() {
    return SingletonHolder.getInstance();
  }

  private static class SingletonHolder {
    /**
     * The holder class defers building the instance until the first getInstance call, and class
     * initialization makes that happen once.
     */
    private static final FilterManager INSTANCE = new FilterManager();

    static FilterManager getInstance() {
      return INSTANCE;
    }
  }

  private FilterManager() {
    resourceService = ComponentFactory.Companion.getInstance().getResComponent();
  }

  private List<ResourceGroup> loadCachedGroups(Context context) {
    // Reads the same key that handleRemoteSuccess writes; an empty or missing value yields null
    // rather than an empty list.
    String json = (String) SpUtils.get(context, "sp_key_beat_filter_resource", "");
    if (!TextUtils.isEmpty(json)) {
      return JsonUtil.fromJsonList(json, ResourceGroup.class);
    }
    return null;
  }

  private boolean isCacheExpired() {
    long lastCacheTime = AppSettings2.settings.getFilterCacheTime();
    // 86400000 ms is 24 hours; for example, data cached 25 hours ago counts as expired.
    return System.currentTimeMillis() - lastCacheTime > 86400000;
  }

  private List<FilterItem> convertGroups(
      Context context, List<ResourceGroup> resourceGroups) {
    // Returns one FilterGroup for each source group, in order, in a FilterItem list, so groups
    // share the list type of their filters.
    if (resourceGroups == null) return null;
    List<FilterItem> filterGroups = new ArrayList<>();
    for (int i = 0; i < resourceGroups.size(); i++) {
      ResourceGroup resourceGroup = resourceGroups.get(i);
      FilterGroup filterGroup = new FilterGroup();
      filterGroup.setPreviewUrl(resourceGroup.getSmallImgUrl());
      filterGroup.setName(resourceGroup.getGroupName());
      // The group index is the group's position in the source list and is copied onto each of its
      // filters, linking a filter back to its group.
      filterGroup.setGroupIndex(i);
      if (resourceGroup.getResourceList() != null) {
        List<FilterItem> filers = new ArrayList<>();
        for (RemoteResource res : resourceGroup.getResourceList()) {
          FilterItem filterItem = new FilterItem();
          filterItem.setId(res.getId());
          filterItem.setResId(res.getResId());
          String localizedName = CountryCodeManager.Companion.getLocalizedText(context, res.getResShowName());
          // Falls back to the formatted display name when no localized text exists.
          if (TextUtils.isEmpty(localizedName)) {
            localizedName = PathNameUtils.INSTANCE.formatName(res.getResShowName(), false);
          }
          filterItem.setName(localizedName);
          filterItem.setOriginalName(PathNameUtils.INSTANCE.formatName(res.getResShowName(), true));
          filterItem.setPreviewUrl(res.getV1PreviewUrl());
          filterItem.setPackageUrl(res.getPackageUrl());
          filterItem.setPackageSize(res.getPackageSize());
          // Null unless the package folder for this resource id already exists.
          filterItem.setFilter(getFilter(context, res.getResId()));
          // 接口取回来的 extra 中包含有当前资源的建议强度信息
          float defaultIntensity = 0.75f;
          FilterExtraBean filterExtraBean = JsonUtil.fromJson(res.getExtra(), FilterExtraBean.class);
          if (filterExtraBean != null) {
            defaultIntensity = filterExtraBean.intensity;
            LogUtil.debug("FilterManager", "Extra intensity=" + defaultIntensity + ", name=" + localizedName);
          }
          filterItem.setIntensity(defaultIntensity);
          filterItem.setGroupIndex(i);
          filers.add(filterItem);
        }
        filterGroup.setFilterList(filers);
      }
      filterGroups.add(filterGroup);
    }
    return filterGroups;
  }

  /**
   * 获取滤镜 Filter
   *
   * @param context  context
   * @param filterId filterId
   * @return 使用Filter
   */
  public Filter getFilter(Context context, int filterId) {
    // Same path that downloadFilter writes to, so a finished download is found here.
    String target = PathUtils.getFilterDir(context) + File.separator + filterId;
    File file = new File(target);
    if (file.exists()) {
      return new Filter(context, file.getAbsolutePath());
    }
    return null;
  }

  public void downloadFilter(Context context, FilterItem filterItem, FileWriteCallback callback) {
    String target = PathUtils.getFilterDir(context) + File.separator + filterItem.getResId();
    // The first argument is "filter_" plus the resource id, and the package is fetched as a 7z
    // archive into the target folder.
    ServerRequestManager.Companion.getInstance().beatCloudMusicDownload(
        "filter_" + filterItem.getResId(),
        filterItem.getPackageUrl(),
        target,
        filterItem.getPackageSize(),
        DownLoadType._7Z,
        callback);
  }

  public void requestFilters(Context context, final FilterCallback callback) {
    if (callback == null) {
      return;
    }
    // A fresh cache with data ends the request without a network call. A fresh but empty cache
    // goes to the network if one is available.
    if (!isCacheExpired()) {
      List<ResourceGroup> resourceGroups = loadCachedGroups(context);
      if (resourceGroups != null && resourceGroups.size() > 0) {
        callback.onSuccess(convertGroups(context, resourceGroups));
        Log.d("FilterManager", "request cache filter data");
        return;
      }
      if (!NetworkUtils.isNetworkAvailable(context)) {
        ToastUtils.show(context, StringRes.network_unavailable);
        callback.onFailure("network error.");
        return;
      }
    } else {
      if (!NetworkUtils.isNetworkAvailable(context)) {
        // if network unavailable, should use expired cached data
        ToastUtils.show(context, StringRes.network_unavailable);
        List<ResourceGroup> resourceGroups = loadCachedGroups(context);
        if (resourceGroups != null && resourceGroups.size() > 0) {
          callback.onSuccess(convertGroups(context, resourceGroups));
          Log.d("FilterManager", "request cache filter data");
        } else {
          // network error most possible.
          callback.onFailure("network error.");
        }
        return;
      } else {
        // network available, preload cached filter
        List<ResourceGroup> resourceGroups = loadCachedGroups(context);
        if (resourceGroups != null && resourceGroups.size() > 0) {
          // Delivered before the remote request, so the callback runs again when the remote reply
          // arrives.
          callback.onSuccess(convertGroups(context, resourceGroups));
          Log.d("FilterManager","preload cache filter");
        }
      }
    }

    // from remote
    String development = DeviceUtils.getLocale().getCountry();
    // The device locale's country code is sent with the request, and the two lambdas route the
    // reply to the handlers below.
    resourceService.getRemoteResGroupList(
        context.getApplicationContext(), ResType.FILTER.getId(), VideoPathUtils.INSTANCE.getResourcePath(context), development,
        (message) -> handleRemoteFailure(context, callback, message), (resourceGroups) -> this.handleRemoteSuccess(context, callback, resourceGroups));
  }

  private static Unit handleRemoteFailure(
      Context context, FilterCallback callback, String message) {
    ToastUtils.show(context, StringRes.remote_request_failed);
    callback.onFailure(message);
    Log.d("FilterManager", "request remote filter data failed!!");
    // Returns Unit so it fits the lambda passed to getRemoteResGroupList; the value returned is
    // null.
    return null;
  }

  private Unit handleRemoteSuccess(Context context, FilterCallback callback, List resourceGroups) {
    Log.d("FilterManager", "request remote filter data succeed!!");
    // Only a non-empty reply is cached; an empty one leaves the old cache and timestamp in place.
    if (resourceGroups != null && resourceGroups.size() > 0) {
      String json = JsonUtil.toJson(resourceGroups);
      if (!TextUtils.isEmpty(json)) {
        SpUtils.put(context, "sp_key_beat_filter_resource", json);
        AppSettings2.settings.setFilterCacheTime(System.currentTimeMillis());
      }
    }
    // Called even for an empty or null reply: null gives onSuccess(null), and an empty reply gives
    // an empty list.
    callback.onSuccess(convertGroups(context, resourceGroups));
    return null;
  }
}
