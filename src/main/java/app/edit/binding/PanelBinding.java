/*
 * Binds the panel layout's seven required children to final fields, by the same scheme as
 * EditBinding: inflate creates the layout and calls bind, and bind looks up each child by a
 * ResourceIds panel constant in a fixed nested order. The first absent child ends the search with
 * a NullPointerException naming it, and getRoot returns the view given to bind, cast to
 * RelativeLayout.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

/**
 * Created only through bind, so every field refers to a view found in the layout.
 */
public final class PanelBinding implements ViewBinding {
    public final Button actionButton;

    public final RelativeLayout layoutFirst;

    public final RelativeLayout layoutSecond;

    public final RecyclerView listView;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final ImageView imageThree;

    private final RelativeLayout rootView;

    private PanelBinding(RelativeLayout rootView, ImageView imageOne, ImageView imageTwo, RelativeLayout layoutFirst,
            RelativeLayout layoutSecond, RecyclerView listView, ImageView imageThree, Button actionButton) {
        this.rootView = rootView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.layoutFirst = layoutFirst;
        this.layoutSecond = layoutSecond;
        this.listView = listView;
        this.imageThree = imageThree;
        this.actionButton = actionButton;
    }

    /**
     * Lookup order is imageOne, imageTwo, layoutFirst, layoutSecond, listView, imageThree,
     * actionButton, and id always holds the id of the lookup in progress. For example, if listView
     * is absent, the message names ResourceIds.panelListView.
     */
    public static PanelBinding bind(View view) {
        int id;
        id = ResourceIds.panelImageOne;
        ImageView imageOne = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageOne != null) {
            id = ResourceIds.panelImageTwo;
            ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageTwo != null) {
                id = ResourceIds.panelLayoutFirst;
                RelativeLayout layoutFirst = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (layoutFirst != null) {
                    id = ResourceIds.panelLayoutSecond;
                    RelativeLayout layoutSecond = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                    if (layoutSecond != null) {
                        id = ResourceIds.panelListView;
                        RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (listView != null) {
                            id = ResourceIds.panelImageThree;
                            ImageView imageThree = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (imageThree != null) {
                                id = ResourceIds.panelActionButton;
                                Button actionButton = (Button) ViewBindings.findChildViewById(view, id);
                                if (actionButton != null) {
                                    // A root that is not a RelativeLayout throws
                                    // ClassCastException here, after all the child lookups have
                                    // succeeded.
                                    return new PanelBinding((RelativeLayout) view, imageOne, imageTwo, layoutFirst, layoutSecond,
                                            listView, imageThree, actionButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the message from the resource name of the first missing id; getResourceName
        // throws Resources.NotFoundException if that id has no name.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Only this three-argument form exists. attachToParent true needs a non-null parent, and the
     * view is added to it before bind, so a failed bind leaves it attached.
     */
    public static PanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.panel, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
