/*
 * Holds typed references to the views of the activity_main layout so that callers do not have to
 * look each one up by id. Callers get an instance in one of two ways: inflate builds the layout
 * and passes the new root to bind, or they call bind on a root they already have. bind resolves
 * every child once, and the constructor stores them in final fields. Nine views are required, and
 * bind throws if any is absent. bottomBar, guideV, miniScroll and navRail may be null, so code
 * that uses them must check first.
 */
package com.brirovia.hlsplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirovia.hlsplayer.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigationrail.NavigationRailView;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Root of the inflated layout, kept private and exposed only through getRoot.
     */
    private final ConstraintLayout rootView;

    public final ImageView bannerBelowDiscount;

    public final ImageView bannerBelowHero;

    /**
     * Null when the layout has no view with this id, since bind does not require it. The same
     * holds for guideV, miniScroll and navRail.
     */
    public final BottomNavigationView bottomBar;

    public final GridLayout gridMini;

    public final Guideline guideV;

    public final MaterialCardView heroCard;

    public final ImageView heroImage;

    public final TextView heroLiveBadge;

    public final TextView heroSubtitle;

    public final TextView heroTitle;

    public final MaterialButton heroWatchBtn;

    public final ScrollView miniScroll;

    public final NavigationRailView navRail;

    /**
     * Only bind calls this, so the fields are non-null only for the views bind checked before
     * constructing.
     */
    private ActivityMainBinding(ConstraintLayout rootView, ImageView bannerBelowDiscount,
                                ImageView bannerBelowHero, BottomNavigationView bottomBar,
                                GridLayout gridMini, Guideline guideV, MaterialCardView heroCard,
                                ImageView heroImage, TextView heroLiveBadge, TextView heroSubtitle,
                                TextView heroTitle, MaterialButton heroWatchBtn, ScrollView miniScroll,
                                NavigationRailView navRail) {
        this.rootView = rootView;
        this.bannerBelowDiscount = bannerBelowDiscount;
        this.bannerBelowHero = bannerBelowHero;
        this.bottomBar = bottomBar;
        this.gridMini = gridMini;
        this.guideV = guideV;
        this.heroCard = heroCard;
        this.heroImage = heroImage;
        this.heroLiveBadge = heroLiveBadge;
        this.heroSubtitle = heroSubtitle;
        this.heroTitle = heroTitle;
        this.heroWatchBtn = heroWatchBtn;
        this.miniScroll = miniScroll;
        this.navRail = navRail;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Passes a null parent, so the root is inflated without layout params from any container
        // and is not attached.
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        // attachToParent is passed as false even when attaching is wanted, so inflate returns the
        // layout's own root rather than the parent, which is what bind needs. A given parent still
        // supplies the layout params.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // A non-null parent is required when attachToParent is true; otherwise this call
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // When a required lookup comes back null, the code breaks out of this block, skips the
        // return and falls through to the exception below. At that point id still holds the id
        // that failed.
        missingId: {
            id = R.id.bannerBelowDiscount;
            ImageView bannerBelowDiscount = ViewBindings.findChildViewById(rootView, id);
            if (bannerBelowDiscount == null) {
                break missingId;
            }

            id = R.id.bannerBelowHero;
            ImageView bannerBelowHero = ViewBindings.findChildViewById(rootView, id);
            if (bannerBelowHero == null) {
                break missingId;
            }

            // No null check: bottomBar is optional, and a missing view is stored as null.
            id = R.id.bottomBar;
            BottomNavigationView bottomBar = ViewBindings.findChildViewById(rootView, id);

            id = R.id.gridMini;
            GridLayout gridMini = ViewBindings.findChildViewById(rootView, id);
            if (gridMini == null) {
                break missingId;
            }

            id = R.id.guide_v;
            Guideline guideV = ViewBindings.findChildViewById(rootView, id);

            id = R.id.heroCard;
            MaterialCardView heroCard = ViewBindings.findChildViewById(rootView, id);
            if (heroCard == null) {
                break missingId;
            }

            id = R.id.heroImage;
            ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
            if (heroImage == null) {
                break missingId;
            }

            id = R.id.heroLiveBadge;
            TextView heroLiveBadge = ViewBindings.findChildViewById(rootView, id);
            if (heroLiveBadge == null) {
                break missingId;
            }

            id = R.id.heroSubtitle;
            TextView heroSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (heroSubtitle == null) {
                break missingId;
            }

            id = R.id.heroTitle;
            TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
            if (heroTitle == null) {
                break missingId;
            }

            id = R.id.heroWatchBtn;
            MaterialButton heroWatchBtn = ViewBindings.findChildViewById(rootView, id);
            if (heroWatchBtn == null) {
                break missingId;
            }

            id = R.id.miniScroll;
            ScrollView miniScroll = ViewBindings.findChildViewById(rootView, id);

            id = R.id.navRail;
            NavigationRailView navRail = ViewBindings.findChildViewById(rootView, id);

            // The cast assumes the root is a ConstraintLayout; any other root type throws
            // ClassCastException.
            return new ActivityMainBinding((ConstraintLayout) rootView, bannerBelowDiscount,
                    bannerBelowHero, bottomBar, gridMini, guideV, heroCard, heroImage, heroLiveBadge,
                    heroSubtitle, heroTitle, heroWatchBtn, miniScroll, navRail);
        }
        // Turns the numeric id into its full resource name for the message. For example, a missing
        // heroCard gives "Missing required view with ID: " followed by a name of the form
        // package:id/heroCard.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
