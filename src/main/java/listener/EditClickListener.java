package listener;

import android.view.View;

/**
 * The click listener a data-binding class sets on its views: it hands the click to the binding
 * together with the number the binding gave this listener.
 */
public final class EditClickListener implements View.OnClickListener {
    final ClickHandler handler;
    final int sourceId;

    public EditClickListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View view);
    }
}
