/*
 * Holds typed references to the views of the filterPanel layout. inflate produces a detached root,
 * optionally adds it to a parent, and passes it to bind. bind resolves each required child by id
 * and throws naming the first one that is missing. The header and footer are wrapped in
 * LabelItemBinding and BadgeItemBinding2.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FilterPanelBinding implements ViewBinding {
    /**
     * rootView and contentLayout are the same ConstraintLayout, because bind passes the cast root
     * for both.
     */
    private final ConstraintLayout rootView;
    public final FrameLayout frameContainer;
    public final FrameLayout frameOverlay;
    public final LabelItemBinding headerBinding;
    public final RecyclerView recyclerView;

    public final ConstraintLayout contentLayout;

    public final Space spacer;

    public final BadgeItemBinding2 footerBinding;
    /**
     * Found under the bottomView id, not under a dividerView id.
     */
    public final View dividerView;

    private FilterPanelBinding(ConstraintLayout constraintLayout, FrameLayout frameLayout, FrameLayout frameLayout2,
            LabelItemBinding labelItemBinding, RecyclerView recyclerView,
            ConstraintLayout constraintLayout2, Space space, BadgeItemBinding2 badgeItemBinding,
            View view) {
        this.rootView = constraintLayout;
        this.frameContainer = frameLayout;
        this.frameOverlay = frameLayout2;
        this.headerBinding = labelItemBinding;
        this.recyclerView = recyclerView;
        this.contentLayout = constraintLayout2;
        this.spacer = space;
        this.footerBinding = badgeItemBinding;
        this.dividerView = view;
    }

    /**
     * Getter.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Create from inflater.
     */
    public static FilterPanelBinding inflate(LayoutInflater layoutInflater) {
        // With a null parent, the root is created with no parent layout params and stays
        // unattached.
        return inflate(layoutInflater, null, false);
    }

    /**
     * Create from inflater.
     */
    public static FilterPanelBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated without attaching so that bind receives the inflated root rather
        // than the parent. When attachToParent is true, viewGroup must be non-null.
        View inflate = layoutInflater.inflate(LayoutIds.filterPanel, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The lookup order is frameContainer, frameOverlay, headerLayout, recyclerView, spacer,
     * footerLayout and bottomView. i tracks the id being looked up, so the final exception names
     * the first missing one. The root must be a ConstraintLayout, or a ClassCastException is
     * thrown.
     */
    public static FilterPanelBinding bind(View view) {
        View findRequiredView;
        int i = ResourceIds.frameContainer;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
        if (frameLayout != null) {
            i = ResourceIds.frameOverlay;
            FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, i);
            // The headerLayout id is assigned to i only after frameOverlay is found, because &&
            // short-circuits. A missing frameOverlay is therefore reported under its own id.
            if (frameLayout2 != null && (findRequiredView = ViewBindings.findChildViewById(view, i = ResourceIds.headerLayout)) != null) {
                LabelItemBinding bind = LabelItemBinding.bind(findRequiredView);
                i = ResourceIds.recyclerView;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
                if (recyclerView != null) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) view;
                    i = ResourceIds.spacer;
                    Space space = (Space) ViewBindings.findChildViewById(view, i);
                    // Likewise, footerLayout is assigned to i only once the spacer has been found.
                    if (space != null && (findRequiredView = ViewBindings.findChildViewById(view, i = ResourceIds.footerLayout)) != null) {
                        BadgeItemBinding2 bind2 = BadgeItemBinding2.bind(findRequiredView);
                        i = ResourceIds.bottomView;
                        View findViewById = ViewBindings.findChildViewById(view, i);
                        if (findViewById != null) {
                            // The root is cast twice: once for rootView, and once, as
                            // constraintLayout, for contentLayout.
                            return new FilterPanelBinding((ConstraintLayout) view, frameLayout, frameLayout2, bind,
                                    recyclerView, constraintLayout, space, bind2, findViewById);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric id into its
        // package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
