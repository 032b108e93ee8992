/*
 * Registers the "gallery" route group: load() adds GalleryInterceptor to the router right away and
 * stores a RouteLoader under "gallery" in the map from b_2.d(). The camera, face fusion, magic
 * style and pre-edit screens are bound to their "/gallery/..." paths only once that loader's
 * load() runs.
 */
package com.dalrarix.router.module.route;

import router.Router;

import com.lanbetec.GalleryInterceptor;
import com.lanbetec.GallerySingleActivity;
import com.lanbetec.activity.FaceNoticeActivity;
import com.lanbetec.activity.aigcroop.AigcRoopOutputActivity;
import com.lanbetec.camera.CameraActivity;
import com.lanbetec.facefusion.CombineTaskActivity;
import com.lanbetec.facefusion.FaceAigcActivity;
import com.lanbetec.facefusion.PreviewFusionActivity;
import com.lanbetec.magic.MagicAiCreationActivity;
import com.lanbetec.magic.MagicAiStyleActivity;
import com.lanbetec.magic.MagicAiStyleDetailActivity;
import com.lanbetec.preload.ComponentTaskActivity;

import route.Route;
import route.RouteLoader;

import java.util.Map;

public class Gallery$$Route implements Route {

    @Override
    public void load() {
        // Priority 10 sits beside Edit$$Route's 9 and Subscribe$$Route's Integer.MAX_VALUE; the
        // interceptor is added whether or not the loader is ever invoked.
        Router.getInstance().addInterceptor(10, GalleryInterceptor.class);

        registerLoader(com.dalrarix.router.core.b_2.d());
    }

    private void registerLoader(Map<String, RouteLoader> loaderMap) {
        // A unique key is needed because Map.put replaces any loader already stored under the same
        // key.
        loaderMap.put("gallery", new RouteLoader() {
            @Override
            public void load() {
                registerActivities();
            }
        });
    }

    //------------------  Activities  ------------------//

    private void registerActivities() {
        Router.getInstance().build("/gallery/aigcroopresult").target(AigcRoopOutputActivity.class);
        Router.getInstance().build("/gallery/camera").target(CameraActivity.class);
        Router.getInstance().build("/gallery/faceaigc").target(FaceAigcActivity.class);
        Router.getInstance().build("/gallery/facecombinetask").target(CombineTaskActivity.class);
        Router.getInstance().build("/gallery/facenotice").target(FaceNoticeActivity.class);
        Router.getInstance().build("/gallery/fusionpreview").target(PreviewFusionActivity.class);
        // The first "gallery" segment is the group prefix shared by every path here, and the
        // second names the page, giving "/gallery/gallery".
        Router.getInstance().build("/gallery/gallery").target(GallerySingleActivity.class);
        Router.getInstance().build("/gallery/magiccreation").target(MagicAiCreationActivity.class);
        Router.getInstance().build("/gallery/magicstyle").target(MagicAiStyleActivity.class);
        Router.getInstance().build("/gallery/magicstyledetail").target(MagicAiStyleDetailActivity.class);
        Router.getInstance().build("/gallery/preedit").target(ComponentTaskActivity.class);
    }
}
