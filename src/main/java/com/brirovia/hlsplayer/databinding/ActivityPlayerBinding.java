/*
 * Binds the views of the activity_player layout into final fields: a FrameLayout root holding the
 * player, the banner with its close button, a click layer and the skip controls. inflate produces
 * the root and passes it to bind. bind looks up all eight children by id and throws if any is
 * absent, so every public field of a built instance is non-null. Lookups run in field order, and
 * the first missing view is the one reported.
 */
package com.brirovia.hlsplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirovia.hlsplayer.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityPlayerBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind fills it by casting the given view to FrameLayout.
     */
    private final FrameLayout rootView;

    /**
     * Typed as a plain View, so any view class with this id is accepted.
     */
    public final View adClickLayer;

    public final ImageButton bannerClose;

    public final FrameLayout bannerContainer;

    public final ImageView bannerMidBottom;

    /**
     * Holding this reference does not give it a player; a PlayerView shows no playback until one
     * is set on it.
     */
    public final PlayerView playerView;

    public final MaterialButton skipButton;

    public final FrameLayout skipContainer;

    public final MaterialToolbar topBarPlayer;

    private ActivityPlayerBinding(FrameLayout rootView, View adClickLayer, ImageButton bannerClose,
                                  FrameLayout bannerContainer, ImageView bannerMidBottom,
                                  PlayerView playerView, MaterialButton skipButton,
                                  FrameLayout skipContainer, MaterialToolbar topBarPlayer) {
        this.rootView = rootView;
        this.adClickLayer = adClickLayer;
        this.bannerClose = bannerClose;
        this.bannerContainer = bannerContainer;
        this.bannerMidBottom = bannerMidBottom;
        this.playerView = playerView;
        this.skipButton = skipButton;
        this.skipContainer = skipContainer;
        this.topBarPlayer = topBarPlayer;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater) {
        // Delegates with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        // attachToParent is passed as false so that inflate returns the layout root itself.
        // Attaching, if requested, happens on the next line and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPlayerBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Unlike the main and channel bindings, every lookup here is checked. A break for any of
        // the eight ids leads to the exception, with id naming that view.
        missingId: {
            id = R.id.adClickLayer;
            View adClickLayer = ViewBindings.findChildViewById(rootView, id);
            if (adClickLayer == null) {
                break missingId;
            }

            id = R.id.bannerClose;
            ImageButton bannerClose = ViewBindings.findChildViewById(rootView, id);
            if (bannerClose == null) {
                break missingId;
            }

            id = R.id.bannerContainer;
            FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerContainer == null) {
                break missingId;
            }

            id = R.id.bannerMidBottom;
            ImageView bannerMidBottom = ViewBindings.findChildViewById(rootView, id);
            if (bannerMidBottom == null) {
                break missingId;
            }

            id = R.id.playerView;
            PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.skipButton;
            MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.skipContainer;
            FrameLayout skipContainer = ViewBindings.findChildViewById(rootView, id);
            if (skipContainer == null) {
                break missingId;
            }

            id = R.id.topBarPlayer;
            MaterialToolbar topBarPlayer = ViewBindings.findChildViewById(rootView, id);
            if (topBarPlayer == null) {
                break missingId;
            }

            // Reached only when all eight views were found. The FrameLayout cast throws
            // ClassCastException for any other root type.
            return new ActivityPlayerBinding((FrameLayout) rootView, adClickLayer, bannerClose,
                    bannerContainer, bannerMidBottom, playerView, skipButton, skipContainer,
                    topBarPlayer);
        }
        // id is the last id assigned before the break, so the message names the first view that
        // was missing in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
