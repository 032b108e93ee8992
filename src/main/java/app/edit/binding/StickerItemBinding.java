/*
 * Binds one sticker list item. inflate creates the root detached and optionally attaches it. bind
 * resolves ten required child views by id in a fixed order, throwing with the first missing id.
 * The resulting object exposes each child as a typed field alongside the ConstraintLayout root,
 * which getRoot returns.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StickerItemBinding implements ViewBinding {
    /**
     * Set from the view passed to bind, which is cast to ConstraintLayout only after every child
     * lookup has succeeded.
     */
    private final ConstraintLayout rootView;
    /**
     * The fields take their views from stickerCard, stickerContent, stickerBadge, stickerAction,
     * stickerThumbnail, stickerInfo, stickerName, stickerDuration, stickerTag and stickerDivider,
     * in the order bind looks them up.
     */
    public final CardView cardView;

    public final ConstraintLayout contentLayout;

    public final ConstraintLayout badgeLayout;

    public final RelativeLayout actionLayout;

    public final ImageView thumbnailImage;

    public final ConstraintLayout infoLayout;

    public final TextView nameText;

    public final TextView durationText;

    public final TextView tagText;
    /**
     * A plain View, so no cast is applied and any view type under stickerDivider is accepted.
     */
    public final View dividerView;

    /**
     * The parameters follow the lookup order in bind. Swapping two ConstraintLayout or TextView
     * arguments would still compile but would bind the wrong views.
     */
    private StickerItemBinding(ConstraintLayout constraintLayout, CardView cardView,
            ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3,
            RelativeLayout relativeLayout, ImageView imageView, ConstraintLayout constraintLayout4,
            TextView textView, TextView textView2, TextView textView3, View view) {
        this.rootView = constraintLayout;
        this.cardView = cardView;
        this.contentLayout = constraintLayout2;
        this.badgeLayout = constraintLayout3;
        this.actionLayout = relativeLayout;
        this.thumbnailImage = imageView;
        this.infoLayout = constraintLayout4;
        this.nameText = textView;
        this.durationText = textView2;
        this.tagText = textView3;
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
    public static StickerItemBinding inflate(LayoutInflater layoutInflater) {
        // The parent is null, so the root is not attached and gets no parent layout params.
        return inflate(layoutInflater, null, false);
    }

    /**
     * Create from inflater.
     */
    public static StickerItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The item is inflated detached so that bind gets the item root. Pass attachToParent as
        // false when a RecyclerView adds the view itself.
        View inflate = layoutInflater.inflate(LayoutIds.stickerItem, viewGroup, false);
        // A true attachToParent with a null viewGroup throws NullPointerException here.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each lookup assigns i first. When one returns null, control falls through to the throw with
     * i still naming that view.
     */
    public static StickerItemBinding bind(View view) {
        View findRequiredView;
        int i = ResourceIds.stickerCard;
        // The casts are checked only at runtime, so a view of another type under this id throws
        // ClassCastException instead of the missing-view exception.
        CardView cardView = (CardView) ViewBindings.findChildViewById(view, i);
        if (cardView != null) {
            i = ResourceIds.stickerContent;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
            if (constraintLayout != null) {
                i = ResourceIds.stickerBadge;
                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                if (constraintLayout2 != null) {
                    i = ResourceIds.stickerAction;
                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, i);
                    if (relativeLayout != null) {
                        i = ResourceIds.stickerThumbnail;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
                        if (imageView != null) {
                            i = ResourceIds.stickerInfo;
                            ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                            if (constraintLayout3 != null) {
                                i = ResourceIds.stickerName;
                                TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                                if (textView != null) {
                                    i = ResourceIds.stickerDuration;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                    if (textView2 != null) {
                                        i = ResourceIds.stickerTag;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                                        // stickerDivider is assigned to i inside the condition
                                        // only after stickerTag is found, because &&
                                        // short-circuits. A missing stickerTag is therefore
                                        // reported under its own id.
                                        if (textView3 != null && (findRequiredView = ViewBindings.findChildViewById(view, i = ResourceIds.stickerDivider)) != null) {
                                            return new StickerItemBinding((ConstraintLayout) view, cardView, constraintLayout, constraintLayout2,
                                                    relativeLayout, imageView, constraintLayout3, textView, textView2, textView3, findRequiredView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if stickerDuration is absent, the seven lookups before it succeed, i equals
        // ResourceIds.stickerDuration, and the message gives that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
