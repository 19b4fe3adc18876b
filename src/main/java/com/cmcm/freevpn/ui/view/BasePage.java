/*
 * Base for pager pages that inflate their layout lazily. On its first call, show() inflates the
 * layout resource into the page itself, lets the subclass bind views in initViews(), and runs
 * onInit() once; it calls onShown() on every call. The inflated flag is the state that limits
 * inflation and onInit to a single run. The other hooks are empty defaults that a host forwards
 * lifecycle, data and result events to, and pagerHost holds the control passed to
 * setPagerHostControl.
 */
package com.cmcm.freevpn.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.pager.PagerHostControl;

public abstract class BasePage extends FrameLayout {
    @SuppressWarnings("unused")
    private static final String TAG = BasePage.class.getSimpleName();

    protected PagerHostControl pagerHost;
    /**
     * Set only after inflation and initViews() return, so an exception in either leaves the page
     * uninflated and a later show() tries again.
     */
    public boolean inflated = false;

    public BasePage(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    public void setActivity(Activity activity) {
    }

    public void onShown() {}

    public void onDetach() {
    }

    public boolean canGoBack() {
        return false;
    }

    /**
     * The cast unboxes the tag, so an untagged page throws on null and reports -1; a tag of
     * another type also lands in the catch.
     */
    public int getIndex() {
        int index = -1;
        try {
            index = (int) getTag(R.id.tag_for_page_index);
        } catch (Exception e) {
            // pass
        }
        return index;
    }

    @SuppressWarnings("WeakerAccess")
    public void onRefresh() {

    }

    public final void show() {
        if (!inflated) {
            inflateLayout();
            // Must follow inflateLayout(): initPage() does nothing until inflated is true, so
            // calling it first would skip onInit().
            initPage();
        }
        onShown();
    }

    public final void initPage() {
        if (inflated) {
            onInit();
        }
    }

    public final void inflateLayout() {
        if (!inflated) {
            inflate(getContext(), getLayoutId(), this);
            initViews();
            inflated = true;
        }
    }

    public void onInit() {

    }

    public void onPause() {

    }


    public void onHidden() {}

    public void setPagerHostControl(PagerHostControl hostControl) {
        pagerHost = hostControl;
    }

    public abstract void initViews();

    public void onStart() {

    }

    public void onStop() {

    }

    public void onNewIntent(Intent intent) {

    }

    /** The host's data (user, regions) changed. */
    public void onDataUpdated() {
    }

    /** The host asks the page to redraw its state. */
    public void onStateRefresh() {
    }

    public void onDestroy() {
    }

    /**
     * A result for the host activity, offered to each page until one takes it. Not named
     * onActivityResult: android-all's View has a hidden void method of that name.
     */
    public boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Bitmap getVpnProfileImage() {
        return null;
    }
}
