package com.dalrarix.router.module.route;

import router.Router;

import com.cydelor.vibe.ads.OpenGuideActivity;

import route.Route;
import route.RouteLoader;

import java.util.Map;

public class App$$Route implements Route {

    @Override
    public void load() {
        registerLoader(com.dalrarix.router.core.b_2.d());
    }

    private void registerLoader(Map<String, RouteLoader> loaderMap) {
        // Its own key: Home$$Route puts its loader under "home", and one key would keep only one.
        loaderMap.put("app", new RouteLoader() {
            @Override
            public void load() {
                registerActivities();
            }
        });
    }

    //------------------  Activities  ------------------//

    private void registerActivities() {
        Router.getInstance().build("/home/openactivity").target(OpenGuideActivity.class);
    }
}
