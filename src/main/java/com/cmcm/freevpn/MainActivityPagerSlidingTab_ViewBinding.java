/*
 * Binds fields of MainActivityPagerSlidingTab to views found by id under a root view, and clears
 * them again on unbind. The constructor stores the activity as the target, then looks up each
 * required view, casting it to the field's type. unbind nulls the target and every field the
 * constructor set. Each binding can be unbound only once, because a second call finds the target
 * already null and throws.
 */
package com.cmcm.freevpn;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.MainViewPager;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.RevealFrameLayout;
import com.cmcm.freevpn.ui.view.SplashAdView;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

public class MainActivityPagerSlidingTab_ViewBinding implements Unbinder {
    /**
     * Holds the activity while bound and becomes null after unbind, which is how a repeated unbind
     * is detected.
     */
    private MainActivityPagerSlidingTab target;

    /**
     * Each lookup searches the given view's hierarchy for the id. Butter Knife's Utils fails with
     * an exception naming the field from the description string when the view is missing or has
     * the wrong type, so the layout must contain all fourteen ids.
     */
    public MainActivityPagerSlidingTab_ViewBinding(MainActivityPagerSlidingTab mainActivityPagerSlidingTab, View view) {
        this.target = mainActivityPagerSlidingTab;
        mainActivityPagerSlidingTab.mTitleBar = Utils.findRequiredViewAsType(view, R.id.titleBar, "field 'mTitleBar'", TitleBar.class);
        mainActivityPagerSlidingTab.mPager = Utils.findRequiredViewAsType(view, R.id.main_pager, "field 'mPager'", MainViewPager.class);
        mainActivityPagerSlidingTab.mTabStrip = Utils.findRequiredViewAsType(view, R.id.main_tab_strip, "field 'mTabStrip'", PagerSlidingTabStrip.class);
        mainActivityPagerSlidingTab.mDrawerLayout = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        mainActivityPagerSlidingTab.mNavigationView = Utils.findRequiredViewAsType(view, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
        mainActivityPagerSlidingTab.mDrawerListView = Utils.findRequiredViewAsType(view, R.id.list_slidermenu, "field 'mDrawerListView'", ListView.class);
        mainActivityPagerSlidingTab.mNetworkStateView = Utils.findRequiredViewAsType(view, R.id.network_state_view, "field 'mNetworkStateView'", NetworkStateView.class);
        mainActivityPagerSlidingTab.mErrorPromptView = Utils.findRequiredViewAsType(view, R.id.change_date_view, "field 'mErrorPromptView'", ErrorPromptView.class);
        // mLoadingMain and mHideAllUiView are fetched without a type check, so these fields are
        // only known to be plain Views.
        mainActivityPagerSlidingTab.mLoadingMain = Utils.findRequiredView(view, R.id.loading_main, "field 'mLoadingMain'");
        mainActivityPagerSlidingTab.mLoadingCircle = Utils.findRequiredViewAsType(view, R.id.loading_circle, "field 'mLoadingCircle'", VPNLoadingView.class);
        mainActivityPagerSlidingTab.mHideAllUiView = Utils.findRequiredView(view, R.id.hide_all_ui_event_view, "field 'mHideAllUiView'");
        mainActivityPagerSlidingTab.mScenePullBaseView = Utils.findRequiredViewAsType(view, R.id.scene_pullitem_base, "field 'mScenePullBaseView'", RelativeLayout.class);
        mainActivityPagerSlidingTab.mSplashAdLayout = Utils.findRequiredViewAsType(view, R.id.splash_ad_layout, "field 'mSplashAdLayout'", RevealFrameLayout.class);
        mainActivityPagerSlidingTab.mSplashAdView = Utils.findRequiredViewAsType(view, R.id.splash_ad_view, "field 'mSplashAdView'", SplashAdView.class);
    }

    @Override
    public void unbind() {
        // A local copy lets the fields still be cleared after the target reference is reset.
        MainActivityPagerSlidingTab mainActivityPagerSlidingTab = this.target;
        if (mainActivityPagerSlidingTab == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Resetting the target here makes any later unbind call hit the exception above.
        this.target = null;
        // Nulling each field drops the activity's references to the views. Code in the activity
        // that runs after unbind must expect these fields to be null.
        mainActivityPagerSlidingTab.mTitleBar = null;
        mainActivityPagerSlidingTab.mPager = null;
        mainActivityPagerSlidingTab.mTabStrip = null;
        mainActivityPagerSlidingTab.mDrawerLayout = null;
        mainActivityPagerSlidingTab.mNavigationView = null;
        mainActivityPagerSlidingTab.mDrawerListView = null;
        mainActivityPagerSlidingTab.mNetworkStateView = null;
        mainActivityPagerSlidingTab.mErrorPromptView = null;
        mainActivityPagerSlidingTab.mLoadingMain = null;
        mainActivityPagerSlidingTab.mLoadingCircle = null;
        mainActivityPagerSlidingTab.mHideAllUiView = null;
        mainActivityPagerSlidingTab.mScenePullBaseView = null;
        mainActivityPagerSlidingTab.mSplashAdLayout = null;
        mainActivityPagerSlidingTab.mSplashAdView = null;
    }
}
