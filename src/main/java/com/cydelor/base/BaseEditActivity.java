package com.cydelor.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.base.constance.Const;

/**
 * Base of the app's screens: full-screen states (system bars shown over the content, hidden, or
 * shown with a dark status bar), the notch-aware status-bar height, the destroyed / gone checks,
 * the close transition, and the page's router path under each name the screens override.
 */
public class BaseEditActivity extends AppCompatActivity {


    private boolean finishAnim = true;
    private boolean destroyed = false;
    private boolean adListenersEnabled = true;
    /** The key that tells this screen's ad listeners apart from another screen's. */
    private final String adListenerSignKey = getClass().getName() + "@" + System.identityHashCode(this);

    /** Main-thread handler for the screen's delayed work; screens clear it when they go. */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullscreenDefaultShowState();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    // ---------------- full-screen states ----------------

    /** The state a screen starts in: content under a transparent status bar, light bar icons. */
    public void fullscreenDefaultShowState() {
        applyFullscreen(true, false);
    }

    /** Content under a transparent status bar with dark icons, for light page tops. */
    public void fullscreenImplyShowStateWithDeepStatus() {
        applyFullscreen(true, true);
    }

    /** Status and navigation bars hidden (immersive). */
    public void fullscreenImplyHideState() {
        applyFullscreen(false, false);
    }

    /** Re-applies the default full-screen state (e.g. after the keyboard showed the bars). */
    public void setImmersionStatusBar() {
        fullscreenDefaultShowState();
    }

    @SuppressLint("InlinedApi")
    private void applyFullscreen(boolean showBars, boolean deepStatus) {
        Window window = getWindow();
        if (window == null) return;
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!showBars) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else if (deepStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        decor.setSystemUiVisibility(flags);
    }

    // ---------------- status bar ----------------

    /** The status-bar height in px, from the framework dimen; 0 when it has none. */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The height a screen's status-bar spacer takes: the status-bar height, or
     * Const.STATUS_HEIGHT_DEFAULT when it is unknown (the spacer keeps its layout height).
     */
    public int getStatusBarHeightNotch() {
        int height = getStatusBarHeight();
        return height > 0 ? height : Const.STATUS_HEIGHT_DEFAULT;
    }

    // ---------------- life state ----------------

    public boolean isActivityDestroyed() {
        return destroyed || isDestroyed();
    }

    /** Finishing or destroyed: no UI work should start. */
    public boolean isActivityGone() {
        return isFinishing() || isActivityDestroyed();
    }

    // ---------------- ad listeners ----------------
    // The open-ad manager turns a screen's ad listeners on when it starts and off when another
    // screen has taken over, so ad callbacks reach only the screen in front.

    public String getAdListenerSignKey() {
        return adListenerSignKey;
    }

    public void setAllListenerEnable() {
        adListenersEnabled = true;
    }

    public void setAllListenerDisable() {
        adListenersEnabled = false;
    }

    public boolean isAdListenerEnabled() {
        return adListenersEnabled;
    }

    // ---------------- close transition ----------------

    /** Whether finish() plays the back transition; screens turn it off before a plain finish. */
    public void setFinishAnim(boolean finishAnim) {
        this.finishAnim = finishAnim;
    }

    @Override
    public void finish() {
        super.finish();
        if (finishAnim) {
            overridePendingTransition(TransitionAnim.BACK_ENTER, TransitionAnim.BACK_EXIT);
        }
    }

    // ---------------- router path ----------------
    // Screens override one of these names; each delegates to the next, so getRouterPath() (read by
    // ActivityRouter through listener.AudioPickListener) reaches whichever one a screen overrides.

    public String getRouterPath() {
        return getRoutePath();
    }

    public String getRoutePath() {
        return routePath();
    }

    public String routePath() {
        return getRoute();
    }

    public String getRoute() {
        return routerPath();
    }

    public String routerPath() {
        return getRouteUrl();
    }

    public String getRouteUrl() {
        return getPagePath();
    }

    public String getPagePath() {
        return getPageName();
    }

    public String getPageName() {
        return previewRoutePath();
    }

    /** The end of the chain: a screen that overrides none of the names has no path. */
    public String previewRoutePath() {
        return "";
    }
}
