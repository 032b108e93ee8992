/*
 * Binds a layout whose FrameLayout root must contain one RecyclerView. inflate builds it from
 * LayoutIds.recycler, and bind checks for the list, throwing a NullPointerException that names the
 * ID when it is absent.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

public final class RecyclerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    private RecyclerBinding(@NonNull FrameLayout root, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * The only inflate variant takes parent and attachParent. A null parent is allowed only while
     * attachParent is false; otherwise addView throws.
     */
    @NonNull
    public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent,
                                          boolean attachParent) {
        View root = inflater.inflate(LayoutIds.recycler, parent, false);
        if (attachParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerBinding bind(@NonNull View rootView) {
        int id = ResourceIds.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        // The root cast runs after the lookup succeeds, so a root that is not a FrameLayout throws
        // ClassCastException only when the list was found.
        return new RecyclerBinding((FrameLayout) rootView, recyclerView);
    }
}
