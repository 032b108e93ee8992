/*
 * Binds the LayoutIds.playerOverlay layout. inflate or inflateWithParent creates the tree, bind
 * looks up eleven required IDs below the root in a fixed order, and the private constructor stores
 * them in final fields. Two fields are aliases rather than separate lookups: panel is the root
 * view itself, and bannerContainer is the same object as footer. The first absent ID stops bind,
 * which throws a NullPointerException naming that resource.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

public final class PlayerOverlayBinding implements ViewBinding {
    /**
     * The view bind received, cast to ConstraintLayout; panel holds the same object.
     */
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final RelativeLayout header;

    @NonNull
    public final ConstraintLayout body;

    @NonNull
    public final ImageView iconOne;

    @NonNull
    public final ImageView iconTwo;

    @NonNull
    public final ImageView iconThree;

    /**
     * Looked up under ResourceIds.footer; the constructor also stores this same reference in
     * bannerContainer.
     */
    @NonNull
    public final ConstraintLayout footer;

    /**
     * Typed as Lottie's LottieAnimationView, so the layout must use that class or a subclass under
     * ResourceIds.animation, or the cast in bind fails.
     */
    @NonNull
    public final LottieAnimationView animation;

    /**
     * Never searched for: bind assigns the root view here, so panel and getRoot() return the same
     * object for every instance.
     */
    @NonNull
    public final ConstraintLayout panel;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Typed as plain View, so any class under ResourceIds.overlay passes the cast.
     */
    @NonNull
    public final View overlay;

    /** The names the callers use, for the same views. */
    @NonNull
    public final ConstraintLayout bannerContainer;
    /**
     * Private. bannerContainer has no parameter of its own and is derived from footer inside the
     * body.
     */
    private PlayerOverlayBinding(@NonNull ConstraintLayout root, @NonNull RelativeLayout header,
                                 @NonNull ConstraintLayout body, @NonNull ImageView iconOne,
                                 @NonNull ImageView iconTwo, @NonNull ImageView iconThree,
                                 @NonNull ConstraintLayout footer, @NonNull LottieAnimationView animation,
                                 @NonNull ConstraintLayout panel, @NonNull FrameLayout container,
                                 @NonNull TextView titleText, @NonNull TextView subtitleText,
                                 @NonNull View overlay) {
        this.root = root;
        this.header = header;
        this.body = body;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.footer = footer;
        this.animation = animation;
        this.panel = panel;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.overlay = overlay;
        // This copies the footer reference, so any change made through bannerContainer, such as
        // visibility or children, is a change to footer's view.
        this.bannerContainer = footer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PlayerOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static PlayerOverlayBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachParent) {
        // Parent is given only for LayoutParams, and attachToRoot false keeps the returned view
        // the overlay root. A true attachParent with a null parent throws at addView.
        View root = inflater.inflate(LayoutIds.playerOverlay, parent, false);
        if (attachParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Same fail-fast chain as the other bindings: id is set before each search, so when a search
     * returns null, the message after the block names that ID. Example: with header and body
     * present but iconOne absent, the eight later lookups never run and ResourceIds.iconOne is
     * reported.
     */
    @NonNull
    public static PlayerOverlayBinding bind(@NonNull View rootView) {
        int id;
        {
            id = ResourceIds.header;
            RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header != null) {
                id = ResourceIds.body;
                ConstraintLayout body = ViewBindings.findChildViewById(rootView, id);
                if (body != null) {
                    id = ResourceIds.iconOne;
                    ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
                    if (iconOne != null) {
                        id = ResourceIds.iconTwo;
                        ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
                        if (iconTwo != null) {
                            id = ResourceIds.iconThree;
                            ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
                            if (iconThree != null) {
                                id = ResourceIds.footer;
                                ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
                                if (footer != null) {
                                    id = ResourceIds.animation;
                                    LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
                                    if (animation != null) {
                                        // panel takes rootView directly. This cast runs before the
                                        // container lookup, so a root that is not a
                                        // ConstraintLayout throws ClassCastException here even if
                                        // later views are missing.
                                        ConstraintLayout panel = (ConstraintLayout) rootView;
                                        id = ResourceIds.container;
                                        FrameLayout container = ViewBindings.findChildViewById(rootView, id);
                                        if (container != null) {
                                            id = ResourceIds.titleText;
                                            TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                            if (titleText != null) {
                                                id = ResourceIds.subtitleText;
                                                TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                                                if (subtitleText != null) {
                                                    id = ResourceIds.overlay;
                                                    View overlay = ViewBindings.findChildViewById(rootView, id);
                                                    if (overlay != null) {
                                                        // The root is cast again for the root field, giving
                                                        // the same object already held in panel.
                                                        return new PlayerOverlayBinding((ConstraintLayout) rootView, header,
                                                                body, iconOne, iconTwo, iconThree, footer, animation,
                                                                panel, container, titleText, subtitleText, overlay);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup. getResourceName gives the package:type/entry form of
        // id, or throws Resources.NotFoundException if id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
