/*
 * Registers the "subscribe" group: load() adds JumpInterceptor at once and stores a lazy loader
 * whose load() binds the single path "/subscribe/page" to ConfigSubscribeActivity.
 */
package com.dalrarix.router.module.route;

import router.Router;

import com.ufouto.subscribe.interceptor.JumpInterceptor;
import com.ufouto.subscribe.page.ConfigSubscribeActivity;

import route.Route;
import route.RouteLoader;

import java.util.Map;

public class Subscribe$$Route implements Route {

    @Override
    public void load() {
        // Integer.MAX_VALUE is the largest priority value any route class here passes, above
        // Gallery's 10 and Edit's 9.
        Router.getInstance().addInterceptor(Integer.MAX_VALUE, JumpInterceptor.class);

        registerLoader(com.dalrarix.router.core.b_2.d());
    }

    private void registerLoader(Map<String, RouteLoader> loaderMap) {
        loaderMap.put("subscribe", new RouteLoader() {
            @Override
            public void load() {
                registerActivities();
            }
        });
    }

    //------------------  Activities  ------------------//

    private void registerActivities() {
        Router.getInstance().build("/subscribe/page").target(ConfigSubscribeActivity.class);
    }
}
