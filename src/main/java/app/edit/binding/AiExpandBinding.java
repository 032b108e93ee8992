/*
 * Holds typed references to the views of the aiExpand layout so that callers need no further
 * lookups. The inflate overloads inflate the layout detached, optionally add it to a parent, and
 * pass the root to bind. bind looks up each required child by resource id in a fixed order and
 * fails on the first one that is absent. The constructor stores every view under its
 * layout-oriented field, then copies six of them into a second set of fields that callers use
 * under other names. The nested header and footer layouts are wrapped in their own binding
 * classes.
 */
package app.edit.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.view.AiExpandView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AiExpandBinding implements ViewBinding {
    /**
     * The inflated root. bind passes this same ConstraintLayout here and again to bottomLayout, so
     * both fields refer to one view.
     */
    private final ConstraintLayout rootView;

    public final AiExpandView aiExpandView;

    public final ConstraintLayout contentLayout;

    public final FrameLayout leftFrame;

    public final FrameLayout rightFrame;

    /**
     * Wraps the view found under the headerLayout id, bound through LabelItemBinding.bind.
     */
    public final LabelItemBinding toolbarBinding;

    public final FrameLayout bottomFrame;

    public final ConstraintLayout bottomLayout;

    public final Space spacer;

    /**
     * Wraps the view found under the footerLayout id, bound through BadgeItemBinding2.bind.
     */
    public final BadgeItemBinding2 footerBinding;

    public final TextView titleText;

    public final TextView subtitleText;

    /**
     * hintText, dividerView and pagerView are looked up under ids of the same names, while
     * overlayView comes from the bottomView id.
     */
    public final TextView hintText;
    public final View dividerView;
    public final ViewPager2 pagerView;
    public final View overlayView;
    /** The names the callers use, for the same views. */
    @NonNull
    public final FrameLayout flCropContainer;
    @NonNull
    public final FrameLayout flAdContainer;
    @NonNull
    public final TextView tvProportion;
    @NonNull
    public final TextView tvFree;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final View viewTopNotchTool;

    private AiExpandBinding(ConstraintLayout constraintLayout, AiExpandView aiExpandView,
            ConstraintLayout constraintLayout2, FrameLayout frameLayout, FrameLayout frameLayout2,
            LabelItemBinding labelItemBinding, FrameLayout frameLayout3, ConstraintLayout constraintLayout3,
            Space space, BadgeItemBinding2 badgeItemBinding, TextView textView, TextView textView2, TextView textView3,
            View view, ViewPager2 viewPager2, View view2) {
        this.rootView = constraintLayout;
        this.aiExpandView = aiExpandView;
        this.contentLayout = constraintLayout2;
        this.leftFrame = frameLayout;
        this.rightFrame = frameLayout2;
        this.toolbarBinding = labelItemBinding;
        this.bottomFrame = frameLayout3;
        this.bottomLayout = constraintLayout3;
        this.spacer = space;
        this.footerBinding = badgeItemBinding;
        this.titleText = textView;
        this.subtitleText = textView2;
        this.hintText = textView3;
        this.dividerView = view;
        this.pagerView = viewPager2;
        this.overlayView = view2;
        // The aliases read fields assigned above, so they must stay after those assignments,
        // because Java rejects reading a final field by simple name before it is definitely
        // assigned. flCropContainer and leftFrame, for example, end up as the same FrameLayout.
        this.flCropContainer = leftFrame;
        this.flAdContainer = bottomFrame;
        this.tvProportion = titleText;
        this.tvFree = subtitleText;
        this.viewPager = pagerView;
        this.viewTopNotchTool = dividerView;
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
    public static AiExpandBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Create from inflater.
     */
    public static AiExpandBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated detached and added only when attachToParent is true, which makes
        // viewGroup required in that case.
        View inflate = layoutInflater.inflate(LayoutIds.aiExpand, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // bind receives the inflated layout root, not viewGroup, because inflate was called with
        // attachToRoot set to false.
        return bind(inflate);
    }

    /**
     * Looks up the required children in this order: aiExpandView, contentLayout, frameContainer,
     * frameOverlay, headerLayout, bottomFrame, bottomSpacer, footerLayout, titleText,
     * subtitleText, hintText, dividerView, pagerView and bottomView. The root itself must be a
     * ConstraintLayout, or the cast further down throws ClassCastException.
     */
    public static AiExpandBinding bind(View view) {
        View findViewById;
        // i always holds the id of the lookup just attempted. When any lookup returns null, the
        // throw at the end therefore names that id and no later one.
        int i = ResourceIds.aiExpandView;
        AiExpandView aiExpandView = (AiExpandView) ViewBindings.findChildViewById(view, i);
        if (aiExpandView != null) {
            i = ResourceIds.contentLayout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
            if (constraintLayout != null) {
                i = ResourceIds.frameContainer;
                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
                if (frameLayout != null) {
                    i = ResourceIds.frameOverlay;
                    FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, i);
                    // The assignment to i sits inside the condition, after the && operator. If
                    // frameLayout2 is null, that assignment is skipped and i still names
                    // frameOverlay, so the error reports the view that was actually missing.
                    if (frameLayout2 != null && (findViewById = ViewBindings.findChildViewById(view, i = ResourceIds.headerLayout)) != null) {
                        LabelItemBinding bind = LabelItemBinding.bind(findViewById);
                        i = ResourceIds.bottomFrame;
                        FrameLayout frameLayout3 = (FrameLayout) ViewBindings.findChildViewById(view, i);
                        if (frameLayout3 != null) {
                            // The root is cast here and later passed both as rootView and as
                            // bottomLayout.
                            ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
                            i = ResourceIds.bottomSpacer;
                            Space space = (Space) ViewBindings.findChildViewById(view, i);
                            if (space != null && (findViewById = ViewBindings.findChildViewById(view, i = ResourceIds.footerLayout)) != null) {
                                BadgeItemBinding2 bind2 = BadgeItemBinding2.bind(findViewById);
                                i = ResourceIds.titleText;
                                TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                                if (textView != null) {
                                    i = ResourceIds.subtitleText;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                    if (textView2 != null) {
                                        i = ResourceIds.hintText;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                                        if (textView3 != null) {
                                            i = ResourceIds.dividerView;
                                            View findViewById2 = ViewBindings.findChildViewById(view, i);
                                            if (findViewById2 != null) {
                                                i = ResourceIds.pagerView;
                                                ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(view, i);
                                                if (viewPager2 != null) {
                                                    i = ResourceIds.bottomView;
                                                    View findViewById3 = ViewBindings.findChildViewById(view, i);
                                                    if (findViewById3 != null) {
                                                        // The argument order must match the constructor: the
                                                        // root appears first and again in eighth position as
                                                        // bottomLayout.
                                                        return new AiExpandBinding(constraintLayout2, aiExpandView, constraintLayout,
                                                                frameLayout, frameLayout2, bind, frameLayout3, constraintLayout2, space,
                                                                bind2, textView, textView2, textView3, findViewById2, viewPager2,
                                                                findViewById3);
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
        // Reached only when some lookup returned null. For example, if titleText is absent, i
        // equals ResourceIds.titleText and the message gives its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
