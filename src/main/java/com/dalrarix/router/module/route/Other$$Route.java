/*
 * Registers the "other" route group for the settings, feedback, story, subscribe and web pages:
 * load() stores a RouteLoader under "other" in the map from b_2.d() and adds no interceptor. The
 * six paths are bound only when that loader's load() runs.
 */
package com.dalrarix.router.module.route;

import router.Router;

import com.cydelor.other.setting.SettingActivity;
import com.cydelor.other.setting.SettingComposeActivity;
import com.cydelor.other.setting.SettingWebActivity;
import com.cydelor.other.setting.feedback.FeedbackActivity;
import com.cydelor.other.story.MyStoryActivity;
import com.cydelor.other.subscribe.VibeSubscribeActivity;

import route.Route;
import route.RouteLoader;

import java.util.Map;

public class Other$$Route implements Route {

    @Override
    public void load() {
        registerLoader(com.dalrarix.router.core.b_2.d());
    }

    private void registerLoader(Map<String, RouteLoader> loaderMap) {
        loaderMap.put("other", new RouteLoader() {
            @Override
            public void load() {
                registerActivities();
            }
        });
    }

    //------------------  Activities  ------------------//

    private void registerActivities() {
        Router.getInstance().build("/other/feedback").target(FeedbackActivity.class);
        Router.getInstance().build("/other/mystory").target(MyStoryActivity.class);
        // "/other/setting" binds SettingComposeActivity while "/other/setting_original" binds
        // SettingActivity, the same plain and "_original" pairing that Edit$$Route uses.
        Router.getInstance().build("/other/setting").target(SettingComposeActivity.class);
        Router.getInstance().build("/other/setting_original").target(SettingActivity.class);
        Router.getInstance().build("/other/subscribe").target(VibeSubscribeActivity.class);
        Router.getInstance().build("/other/web").target(SettingWebActivity.class);
    }
}
