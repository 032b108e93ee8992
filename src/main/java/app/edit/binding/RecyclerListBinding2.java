/*
 * Binds a list layout that is inflated straight into a caller's container, so the binding's root
 * is that container and not a view of its own. bind finds the child with ID recycler_view under
 * the given view and throws a NullPointerException naming that ID if it is missing.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

public final class RecyclerListBinding2 implements ViewBinding {
    private final View rootView;

    public final RecyclerView recyclerView;

    private RecyclerListBinding2(View rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static RecyclerListBinding2 bind(View rootView) {
        int id;
        missingId: {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new RecyclerListBinding2(rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RecyclerListBinding2 inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The two-argument inflate attaches the layout to parent, so bind runs on parent itself
        // and getRoot returns the caller's container.
        inflater.inflate(R.layout.layout_recycler_list, parent);
        return bind(parent);
    }
}
