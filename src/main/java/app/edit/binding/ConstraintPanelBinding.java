/*
 * Binds a panel layout with three ConstraintLayout sections, two cards, a title, two side panels,
 * a list, two spacers, two icons and a nested row. inflate builds the view tree and hands it to
 * bind. bind casts the root, looks up each child by ID in a fixed order and binds the nested row
 * through ConstraintImageTextBinding.bind. Any missing child stops the lookup and raises a
 * NullPointerException naming that ID. On success every reference is held in a final field.
 */
package app.edit.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

public final class ConstraintPanelBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ConstraintLayout bottomLayout;

    public final ConstraintLayout middleLayout;

    public final ConstraintLayout topLayout;

    public final CardView firstCard;

    public final CardView secondCard;

    /**
     * Built from the child with ID includedItem, so its own fields, such as backIcon and titleBar,
     * point into that nested row.
     */
    public final ConstraintImageTextBinding includedItem;

    public final TextView titleText;

    public final LinearLayoutCompat leftPanel;

    public final LinearLayoutCompat rightPanel;

    public final RecyclerView itemList;

    public final Space spaceLeft;

    public final Space spaceRight;

    public final AppCompatImageView iconLeft;

    public final AppCompatImageView iconRight;
    /** The names the callers use, for the same views. */
    @NonNull
    public final RecyclerView rvRatio;

    private ConstraintPanelBinding(ConstraintLayout rootLayout,
            ConstraintLayout bottomLayout,
            ConstraintLayout middleLayout,
            ConstraintLayout topLayout, CardView firstCard,
            CardView secondCard,
            ConstraintImageTextBinding includedItem,
            TextView titleText, LinearLayoutCompat leftPanel,
            LinearLayoutCompat rightPanel,
            RecyclerView itemList,
            Space spaceLeft,
            Space spaceRight,
            AppCompatImageView iconLeft,
            AppCompatImageView iconRight) {
        this.rootLayout = rootLayout;
        this.bottomLayout = bottomLayout;
        this.middleLayout = middleLayout;
        this.topLayout = topLayout;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.includedItem = includedItem;
        this.titleText = titleText;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.itemList = itemList;
        this.spaceLeft = spaceLeft;
        this.spaceRight = spaceRight;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        // rvRatio is the same RecyclerView as itemList, so an adapter or scroll state set through
        // either name applies to one list.
        this.rvRatio = itemList;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * This form has no parent, so the returned root is detached and the inflater has no parent to
     * build the root's layout params from. The caller must add the view to a container itself.
     */
    public static ConstraintPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ConstraintPanelBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false even when attaching, so bind always receives the layout's own
        // root and not the parent. With attachToParent true, parent must be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.layout_constraint_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConstraintPanelBinding bind(View rootView) {
        int id;
        missingId: {
            // The cast comes first, so a root of the wrong type fails with ClassCastException
            // before any child is checked. This same object is later passed both as the root and
            // as topLayout, so no separate top section is looked up.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.bottomLayout;
            ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.middleLayout;
            ConstraintLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
            if (middleLayout == null) {
                break missingId;
            }

            id = R.id.firstCard;
            CardView firstCard = ViewBindings.findChildViewById(rootView, id);
            if (firstCard == null) {
                break missingId;
            }

            id = R.id.secondCard;
            CardView secondCard = ViewBindings.findChildViewById(rootView, id);
            if (secondCard == null) {
                break missingId;
            }

            id = R.id.includedItem;
            // The nested row is first checked as a plain View, so if it is absent the error names
            // this panel's ID. If it is present, the nested bind checks its own children and may
            // throw its own NullPointerException naming one of them, which propagates out of this
            // method.
            View _includedItem = ViewBindings.findChildViewById(rootView, id);
            if (_includedItem == null) {
                break missingId;
            }
            ConstraintImageTextBinding includedItem = ConstraintImageTextBinding.bind(_includedItem);

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.leftPanel;
            LinearLayoutCompat leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.rightPanel;
            LinearLayoutCompat rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            id = R.id.itemList;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            id = R.id.spaceLeft;
            Space spaceLeft = ViewBindings.findChildViewById(rootView, id);
            if (spaceLeft == null) {
                break missingId;
            }

            id = R.id.spaceRight;
            Space spaceRight = ViewBindings.findChildViewById(rootView, id);
            if (spaceRight == null) {
                break missingId;
            }

            id = R.id.iconLeft;
            AppCompatImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
            if (iconLeft == null) {
                break missingId;
            }

            id = R.id.iconRight;
            AppCompatImageView iconRight = ViewBindings.findChildViewById(rootView, id);
            if (iconRight == null) {
                break missingId;
            }

            // Constructor arguments come in a different order from the lookups. The cast root is
            // the first argument, and rootLayout, the same object, fills the topLayout slot.
            return new ConstraintPanelBinding((ConstraintLayout) rootView, bottomLayout,
                    middleLayout, rootLayout, firstCard, secondCard, includedItem,
                    titleText, leftPanel, rightPanel, itemList, spaceLeft, spaceRight,
                    iconLeft, iconRight);
        }
        // Reached only through a break, with id holding the first ID in lookup order that had no
        // view. For example, a layout lacking both leftPanel and itemList reports leftPanel,
        // because that lookup runs first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
