/*
 * Registers the "home" route group, covering the splash, guide, language, main, search, detail and
 * promotion screens. Unlike Edit, Gallery and Subscribe, load() adds no interceptor and only
 * stores a RouteLoader under "home" in the map from b_2.d(). The fifteen "/home/..." paths are
 * bound to activities only when that loader's load() is called.
 */
package com.dalrarix.router.module.route;

import router.Router;

import com.cydelor.home.BeatlySearchActivity;
import com.cydelor.home.InitActivity;
import com.cydelor.home.LanguageActivity;
import com.cydelor.home.SplashActivity;
import com.cydelor.home.SplashLoadingActivity;
import com.cydelor.home.detail.DetailVerticalAct;
import com.cydelor.home.guide.FullNativeAdActivity;
import com.cydelor.home.guide.FullNativeAdFirstActivity;
import com.cydelor.home.guide.GuideStyleActivity;
import com.cydelor.home.guide.SplashGuide1Activity;
import com.cydelor.home.guide.SplashGuide2Activity;
import com.cydelor.home.guide.SplashGuide3Activity;
import com.cydelor.home.main.AiPhotoHomeActivity;
import com.cydelor.home.main.AiPhotoTemplatesActivity;
import com.cydelor.home.promotion.BeatSalesPromotionActivity;

import route.Route;
import route.RouteLoader;

import java.util.Map;

/**
 * Route group "home". App$$Route's /home/openactivity loader sits under its own key "app".
 */
public class Home$$Route implements Route {

    @Override
    public void load() {
        // With no interceptor to add, the only effect of this load() is placing the lazy loader in
        // the shared map.
        registerLoader(com.dalrarix.router.core.b_2.d());
    }

    private void registerLoader(Map<String, RouteLoader> loaderMap) {
        // The "home" key is kept apart from App$$Route's "app" key, so Map.put here leaves that
        // group's loader in place.
        loaderMap.put("home", new RouteLoader() {
            @Override
            public void load() {
                registerActivities();
            }
        });
    }

    //------------------  Activities  ------------------//

    private void registerActivities() {
        Router.getInstance().build("/home/detail").target(DetailVerticalAct.class);
        Router.getInstance().build("/home/fullscreennativead").target(FullNativeAdActivity.class);
        Router.getInstance().build("/home/fullscreennativeadfirst").target(FullNativeAdFirstActivity.class);
        Router.getInstance().build("/home/init").target(InitActivity.class);
        Router.getInstance().build("/home/main").target(AiPhotoHomeActivity.class);
        // This path has three segments, yet it is still registered by this loader because it is
        // listed here, beside "/home/main" with its own separate target.
        Router.getInstance().build("/home/main/secondary").target(AiPhotoTemplatesActivity.class);
        Router.getInstance().build("/home/promotion").target(BeatSalesPromotionActivity.class);
        Router.getInstance().build("/home/search").target(BeatlySearchActivity.class);
        Router.getInstance().build("/home/splash").target(SplashActivity.class);
        Router.getInstance().build("/home/splashguide1").target(SplashGuide1Activity.class);
        Router.getInstance().build("/home/splashguide2").target(SplashGuide2Activity.class);
        Router.getInstance().build("/home/splashguide3").target(SplashGuide3Activity.class);
        Router.getInstance().build("/home/splashguidestyle").target(GuideStyleActivity.class);
        Router.getInstance().build("/home/splashlanguage").target(LanguageActivity.class);
        Router.getInstance().build("/home/splashloading").target(SplashLoadingActivity.class);
    }
}
