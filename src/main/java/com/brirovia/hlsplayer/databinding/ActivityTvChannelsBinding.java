/*
 * Binds the views of activity_tv_channels into final fields: a ConstraintLayout screen with a
 * search field, a scrolling channel grid and navigation. inflate creates the root and hands it to
 * bind, which resolves each child by id in field order. gridChannels, scroll, searchEdit and
 * searchLayout are required, and bind throws if any is absent. bottomBar, content and navRail are
 * stored as null when absent, so callers must check them before use.
 */
package com.brirovia.hlsplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirovia.hlsplayer.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityTvChannelsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * May be null, since bind accepts a layout without it. The same applies to content and
     * navRail.
     */
    public final BottomNavigationView bottomBar;

    /**
     * A ConstraintLayout separate from the root; the root itself is reached only through getRoot.
     */
    public final ConstraintLayout content;

    public final GridLayout gridChannels;

    public final NavigationRailView navRail;

    public final NestedScrollView scroll;

    public final TextInputEditText searchEdit;

    public final TextInputLayout searchLayout;

    private ActivityTvChannelsBinding(ConstraintLayout rootView, BottomNavigationView bottomBar,
                                      ConstraintLayout content, GridLayout gridChannels,
                                      NavigationRailView navRail, NestedScrollView scroll,
                                      TextInputEditText searchEdit, TextInputLayout searchLayout) {
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.content = content;
        this.gridChannels = gridChannels;
        this.navRail = navRail;
        this.scroll = scroll;
        this.searchEdit = searchEdit;
        this.searchLayout = searchLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityTvChannelsBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root is neither attached nor given parent layout
        // params.
        return inflate(inflater, null, false);
    }

    public static ActivityTvChannelsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                    boolean attachToParent) {
        // Passing false keeps the return value as the inflated root, which bind needs. If
        // attachToParent is true and parent is null, the call fails at addView.
        View root = inflater.inflate(R.layout.activity_tv_channels, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTvChannelsBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A null result for a required view breaks out to the exception. Optional lookups continue
        // with null and do not stop the later checks.
        missingId: {
            id = R.id.bottomBar;
            BottomNavigationView bottomBar = ViewBindings.findChildViewById(rootView, id);

            id = R.id.content;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);

            id = R.id.gridChannels;
            GridLayout gridChannels = ViewBindings.findChildViewById(rootView, id);
            if (gridChannels == null) {
                break missingId;
            }

            id = R.id.navRail;
            NavigationRailView navRail = ViewBindings.findChildViewById(rootView, id);

            id = R.id.scroll;
            NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
            if (scroll == null) {
                break missingId;
            }

            id = R.id.searchEdit;
            TextInputEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
            if (searchEdit == null) {
                break missingId;
            }

            id = R.id.searchLayout;
            TextInputLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchLayout == null) {
                break missingId;
            }

            // Requires the root to be a ConstraintLayout; otherwise the cast throws
            // ClassCastException.
            return new ActivityTvChannelsBinding((ConstraintLayout) rootView, bottomBar, content,
                    gridChannels, navRail, scroll, searchEdit, searchLayout);
        }
        // Builds the message from id as it stood at the break. For example, a missing searchEdit
        // gives a resource name ending in id/searchEdit.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
