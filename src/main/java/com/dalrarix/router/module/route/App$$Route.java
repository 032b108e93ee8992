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
        // Home$$Route also puts a loader under "home"; if both reach the same map, Map.put keeps
        // only the loader put last.
        loaderMap.put("home", new RouteLoader() {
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
