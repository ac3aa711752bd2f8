/*
 * Keeps an expanded flag and an expanded-component id for a view, and saves and restores both
 * through a Bundle under the keys "expanded" and "expandedComponentIdHint". When restored state
 * says the view is expanded, a parent CoordinatorLayout is asked to recheck the views that depend
 * on it.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableHelper {

    private final View view;
    private boolean expanded = false;
    private int expandedComponentId = 0;

    public ExpandableHelper(ExpandableComponent component) {
        // The component must itself be a View, or this cast throws ClassCastException.
        this.view = (View) component;
    }

    private void notifyParentCoordinator() {
        ViewParent coordinatorView = view.getParent();
        // Only a direct CoordinatorLayout parent is notified; with any other parent this does
        // nothing.
        if (coordinatorView instanceof CoordinatorLayout) {
            ((CoordinatorLayout) coordinatorView).dispatchDependentViewsChanged(view);
        }
    }

    public int getExpandedComponentId() {
        return this.expandedComponentId;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void restoreState(Bundle state) {
        // Missing keys fall back to collapsed and id 0; state itself must be non-null.
        this.expanded = state.getBoolean("expanded", false);
        this.expandedComponentId = state.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            this.notifyParentCoordinator();
        }

    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentId);
        return bundle;
    }

    public void setExpandedComponentId(int expandedComponentId) {
        this.expandedComponentId = expandedComponentId;
    }
}
