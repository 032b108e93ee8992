/*
 * Registers the "edit" route group with the shared router in two stages. Calling load() adds
 * AIGCPriorityInterceptor at once, then stores a RouteLoader under "edit" in the map returned by
 * b_2.d(). Each path-to-activity binding below is made only when that stored loader's own load()
 * is later called. Most AI photo screens have two paths: the plain path binds a ...ComposeAct
 * class and the "_original" path binds the matching ...Activity class.
 */
package com.dalrarix.router.module.route;

import router.Router;

import com.cydelor.edit.AIGCPriorityInterceptor;
import com.cydelor.edit.CombineEditActivity;
import com.cydelor.edit.LocalAudioListActivity;
import com.cydelor.edit.adjust.AdjustActivity;
import com.cydelor.edit.adjust.CutoutActivity;
import com.cydelor.edit.aiphoto.AiPhotoCropActivity;
import com.cydelor.edit.aiphoto.AiPhotoCropComposeAct;
import com.cydelor.edit.aiphoto.AiPhotoEraseActivity;
import com.cydelor.edit.aiphoto.AiPhotoExpandActivity;
import com.cydelor.edit.aiphoto.AiPhotoExpandComposeAct;
import com.cydelor.edit.aiphoto.AiPhotoVideoHugActivity;
import com.cydelor.edit.aiphoto.AiPhotoVideoHugComposeAct;
import com.cydelor.edit.aiphoto.AiPhotographEditActivity;
import com.cydelor.edit.aiphoto.AiPhotographEditComposeAct;
import com.cydelor.edit.aiphoto.AiToolVideoHugActivity;
import com.cydelor.edit.aiphoto.AiToolVideoHugComposeAct;
import com.cydelor.edit.aiphoto.FullScreenCropActivity;
import com.cydelor.edit.aiphoto.RefToImageEditActivity;
import com.cydelor.edit.aiphoto.RefToImageEditComposeAct;
import com.cydelor.edit.aiphoto.RefToVideoEditActivity;
import com.cydelor.edit.aiphoto.RefToVideoEditComposeAct;
import com.cydelor.edit.clip.CombineClipActivity;
import com.cydelor.edit.cloudmusic.CloudMusicListActivity;
import com.cydelor.edit.filter.FilterActivity;
import com.cydelor.edit.save.CombineSaveProgressActivity;
import com.cydelor.edit.save.CombineSaveResActivity;
import com.cydelor.edit.save.CombineShareActivity;
import com.cydelor.edit.videocrop.VideoCropActivity;

import route.Route;
import route.RouteLoader;

import java.util.Map;

public class Edit$$Route implements Route {

    @Override
    public void load() {
        // The interceptor is added eagerly, before and apart from the lazy route registration, so
        // it is in place even if the "edit" loader never runs; Gallery$$Route passes 10 and
        // Subscribe$$Route passes Integer.MAX_VALUE for this same priority argument.
        Router.getInstance().addInterceptor(9, AIGCPriorityInterceptor.class);

        // The map comes from b_2.d(), the same call every route class in this package makes, so
        // all groups land in one map keyed by group name.
        registerLoader(com.dalrarix.router.core.b_2.d());
    }

    private void registerLoader(Map<String, RouteLoader> loaderMap) {
        // Map.put keeps one loader per key, so "edit" must stay unique among the group keys (app,
        // edit, gallery, home, other, subscribe); reusing another group's key would silently
        // replace that group's loader.
        loaderMap.put("edit", new RouteLoader() {
            @Override
            public void load() {
                // Deferring to registerActivities means none of the paths below resolve until this
                // loader is invoked.
                registerActivities();
            }
        });
    }

    //------------------  Activities  ------------------//

    private void registerActivities() {
        // Pairs run in the order base path then "_original": for example
        // "/edit/aiphoto_ai_tool_hug" opens AiToolVideoHugComposeAct while
        // "/edit/aiphoto_ai_tool_hug_original" opens AiToolVideoHugActivity, so callers choose
        // between the two screens by path alone.
        Router.getInstance().build("/edit/aiphoto_ai_tool_hug").target(AiToolVideoHugComposeAct.class);
        Router.getInstance().build("/edit/aiphoto_ai_tool_hug_original").target(AiToolVideoHugActivity.class);
        Router.getInstance().build("/edit/aiphoto_ai_video_hug").target(AiPhotoVideoHugComposeAct.class);
        Router.getInstance().build("/edit/aiphoto_ai_video_hug_original").target(AiPhotoVideoHugActivity.class);
        Router.getInstance().build("/edit/aiphoto_ref_to_image").target(RefToImageEditComposeAct.class);
        Router.getInstance().build("/edit/aiphoto_ref_to_image_original").target(RefToImageEditActivity.class);
        Router.getInstance().build("/edit/aiphoto_ref_to_video").target(RefToVideoEditComposeAct.class);
        Router.getInstance().build("/edit/aiphoto_ref_to_video_original").target(RefToVideoEditActivity.class);
        // "/edit/aiphotoerase" has no "_original" twin and binds only AiPhotoEraseActivity.
        Router.getInstance().build("/edit/aiphotoerase").target(AiPhotoEraseActivity.class);
        Router.getInstance().build("/edit/aiphotoexpand").target(AiPhotoExpandComposeAct.class);
        Router.getInstance().build("/edit/aiphotoexpand_original").target(AiPhotoExpandActivity.class);
        Router.getInstance().build("/edit/aiphotograph_ai_video_edit").target(AiPhotographEditComposeAct.class);
        Router.getInstance().build("/edit/aiphotograph_ai_video_edit_original").target(AiPhotographEditActivity.class);
        Router.getInstance().build("/edit/aiphotopreview").target(AiPhotoCropComposeAct.class);
        Router.getInstance().build("/edit/aiphotopreview_original").target(AiPhotoCropActivity.class);
        // From here on each path has a single target with no "_original" variant, and every path
        // begins with "/edit/", matching the group key.
        Router.getInstance().build("/edit/combineadjust").target(AdjustActivity.class);
        Router.getInstance().build("/edit/combineclip").target(CombineClipActivity.class);
        Router.getInstance().build("/edit/combinecloudmusic").target(CloudMusicListActivity.class);
        Router.getInstance().build("/edit/combinecutout").target(CutoutActivity.class);
        Router.getInstance().build("/edit/combineedit").target(CombineEditActivity.class);
        Router.getInstance().build("/edit/combinelocalmusic").target(LocalAudioListActivity.class);
        Router.getInstance().build("/edit/combinesaveprogress").target(CombineSaveProgressActivity.class);
        Router.getInstance().build("/edit/combinesaveres").target(CombineSaveResActivity.class);
        Router.getInstance().build("/edit/combineshare").target(CombineShareActivity.class);
        Router.getInstance().build("/edit/fullscreen_crop").target(FullScreenCropActivity.class);
        Router.getInstance().build("/edit/videocrop").target(VideoCropActivity.class);
        Router.getInstance().build("/edit/videofilter").target(FilterActivity.class);
    }
}
