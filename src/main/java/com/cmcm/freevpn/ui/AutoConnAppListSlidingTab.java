/*
 * Shows a two-tab screen, an app list page at index 0 and a network page at index 1, in a
 * swipeable pager with a tab strip and a title bar whose back button closes the activity. The
 * inner adapter builds each page lazily and keeps it in a map keyed by index, so a page that
 * leaves the pager is reused when it returns. The activity forwards lifecycle, new-intent and
 * activity-result calls to the pages currently attached, while the inner listener tells pages when
 * they scroll, activate or deactivate. Pages call back through the PagerHost methods to lock
 * swiping or switch tabs.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.s;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.contract.PagerHost;
import com.cmcm.freevpn.ui.view.BaseTabView;
import com.cmcm.freevpn.ui.view.MainViewPager;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;

public class AutoConnAppListSlidingTab extends BaseAppCompatActivity implements PagerHost {
    private static final String TAG = AutoConnAppListSlidingTab.class.getSimpleName();
    private MainViewPager viewPager;
    private TabPagerAdapter adapter;
    private PagerSlidingTabStrip tabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        ButterKnife.bind(this);
        this.viewPager = ((MainViewPager)this.findViewById(R.id.eg));
        this.adapter= new TabPagerAdapter(this);
        this.viewPager.setAdapter(this.adapter);
        // Comes after the adapter is set because PagerSlidingTabStrip builds its tabs from the
        // pager's adapter.
        this.tabStrip= ((PagerSlidingTabStrip)this.findViewById(R.id.ef));
        this.tabStrip.setViewPager(viewPager);
        TabPageChangeListener tabPageChangeListener = new TabPageChangeListener();
        // The strip passes page events on to this listener, which drives the scrolling and
        // activation callbacks on the pages.
        this.tabStrip.setOnPageChangeListener(tabPageChangeListener);
        TitleBarBuilder.of((TitleBar)findViewById(R.id.dz))
                .setBackgroundColor(getResources().getColor(R.color.cb))
                .setOnBackClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        AutoConnAppListSlidingTab.this.finish();
                    }
                })
                .setTitle(R.string.bo);
    }

    /**
     * Home closes the screen and reports the item as handled, with isFinishing preventing a second
     * finish; other items go to the superclass, whose result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isHome = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                if (!isFinishing()) {
                    finish();
                }
                break;
            default:
                isHome = super.onOptionsItemSelected(menuItem);
                break;
        }
        return isHome;
    }

    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Only pages attached to the pager as children get the intent; a page kept in the
        // adapter's map but removed from the pager is skipped.
        for(int i = 0; i < this.viewPager.getChildCount(); ++i) {
            View pageView = this.viewPager.getChildAt(i);
            if(pageView != null && pageView instanceof BaseTabView) {
                ((BaseTabView)pageView).onNewIntent(newIntent);
            }
        }

    }

    protected void onResume() {
        super.onResume();

        // Same forwarding as onNewIntent, so detached cached pages are not resumed.
        for(int i = 0; i < this.viewPager.getChildCount(); ++i) {
            View pageView = this.viewPager.getChildAt(i);
            if(pageView != null && pageView instanceof BaseTabView) {
                ((BaseTabView)pageView).onResume();
            }
        }

    }

    protected void onPause() {
        super.onPause();

        for(int i = 0; i < this.viewPager.getChildCount(); ++i) {
            View pageView = this.viewPager.getChildAt(i);
            if(pageView != null && pageView instanceof BaseTabView) {
                ((BaseTabView)pageView).onPause();
            }
        }

    }

    protected void onDestroy() {
        super.onDestroy();

        // The superclass runs first, then each attached page gets its own onDestroy.
        for(int i = 0; i < this.viewPager.getChildCount(); ++i) {
            View pageView = this.viewPager.getChildAt(i);
            if(pageView != null && pageView instanceof BaseTabView) {
                ((BaseTabView)pageView).onDestroy();
            }
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every attached page receives the result unfiltered, whatever the request code.
        for(int i = 0; i < this.viewPager.getChildCount(); ++i) {
            View pageView = this.viewPager.getChildAt(i);
            if(pageView != null && pageView instanceof BaseTabView) {
                ((BaseTabView)pageView).onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public final void setPagingEnabled(boolean enabled, int pageIndex) {
        // Requests from a page that is not on screen are ignored; when honoured, swiping and tab
        // taps are switched together.
        if(this.isCurrentPage(pageIndex)) {
            this.viewPager.setPagingEnabled(enabled);
            this.tabStrip.setEnabled(enabled);
        }

    }

    @Override
    public final boolean isCurrentPage(int pageIndex) {
        // A null pager, before onCreate assigns it, counts as no current page.
        return this.viewPager == null?false:pageIndex == this.viewPager.getCurrentItem();
    }

    @Override
    public final void selectPage(int tabIndex) {
        // The bound is inclusive, so indexes 0 to 2 pass, and any exception from setCurrentItem is
        // swallowed, leaving the current page unchanged. Calling a() here also clears the
        // adapter's dirty flag.
        if(this.viewPager != null && tabIndex <= this.adapter.a()) {
            try {
                this.viewPager.setCurrentItem(tabIndex);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public final void onPageVisibilityChanged(boolean show, int pageIndex) {
    }

    @Override
    public final void onPageDetached() {

    }

    @Override
    public final int[] getBarViewIds() {
        return new int[]{R.id.dy};
    }

    private final class TabPageChangeListener implements ViewPager.e_2 {
        private TabPageChangeListener() {}

        @Override
        public final void a(int i, float positionOffset, int positionOffsetPixels) {
            // Runs only while the pager is actually offset; at a zero pixel offset the page is
            // settled. Indexes 0 to 2 are tried, and any index without a cached view is skipped by
            // the null check.
            if(positionOffsetPixels != 0) {
                for(int pageIndex = 0; pageIndex <= 2; ++pageIndex) {
                    View pageView = AutoConnAppListSlidingTab.this.adapter.getCachedView(pageIndex);
                    if(pageView != null) {
                        ((BaseTabView)pageView).onPageScrolling();
                    }
                }
            }

        }

        @Override
        public final void a(final int pageIndex) {
            // A cached view means the page exists and can be refreshed at once.
            if(AutoConnAppListSlidingTab.this.adapter.getCachedView(pageIndex) != null) {
                this.refreshPageState(pageIndex);
            } else {
                // the page is not instantiated yet, retry after the pager has laid it out
                AutoConnAppListSlidingTab.this.viewPager.post(new Runnable() {
                    public final void run() {
                        TabPageChangeListener.this.refreshPageState(pageIndex);
                    }
                });
            }

        }

        /**
         * Activates the selected page and deactivates every other cached page; for example,
         * selecting 1 activates the network page and deactivates the app list page.
         */
        final void refreshPageState(int pageIndex) {
            View pageView = AutoConnAppListSlidingTab.this.adapter.getCachedView(pageIndex);
            if(pageView != null && pageView instanceof BaseTabView) {
                ((BaseTabView)pageView).onPageActivated();
            }

            for(int i = 0; i < AutoConnAppListSlidingTab.this.adapter.a(); ++i) {
                if(i != pageIndex) {
                    pageView = AutoConnAppListSlidingTab.this.adapter.getCachedView(i);
                    if(pageView != null && pageView instanceof BaseTabView) {
                        ((BaseTabView)pageView).onPageDeactivated();
                    }
                }
            }

        }

        @Override
        public final void b(int state) {

        }
    }

    private final class TabPagerAdapter extends s {
        private Context context;
        /**
         * Maps page index to view; entries are added on instantiation and never removed, so pages
         * that have left the pager stay here.
         */
        private android.support.v4.e.a_2<Integer, View> cachedViews;
        /**
         * Set whenever a page is added or removed, and cleared by a(), which then calls b().
         */
        private boolean dirty = false;

        TabPagerAdapter(Context context) {
            this.context = context;
            this.cachedViews= new android.support.v4.e.a_2<Integer, View>();
        }

        final View getCachedView(int pageIndex) {
            // Null for an index never instantiated; otherwise createView returns the stored view.
            return this.cachedViews.containsKey(Integer.valueOf(pageIndex))?this.createView(pageIndex):null;
        }

        /**
         * Returns the stored view if there is one, else builds a new one for index 0 or 1; any
         * other index yields null.
         */
        private View createView(int pageIndex) {
            View pageView = this.cachedViews.get(pageIndex);
            if(pageView == null) {
                if(pageIndex == 0) {
                    pageView = new AutoConnAppListView(this.context);
                } else if(pageIndex == 1) {
                    pageView = new AutoConnNetworkView(this.context);
                }
            }

            return (View)pageView;
        }

        @Override
        public final Object a(ViewGroup container, int pageIndex) {
            this.dirty = true;
            // The cast needs pageIndex 0 or 1, the only indexes createView builds.
            BaseTabView pageView = (BaseTabView)this.createView(pageIndex);
            pageView.setActivity((Activity)this.context);
            pageView.setTag(R.id.k, Integer.valueOf(pageIndex));
            pageView.setPagerHostControl(AutoConnAppListSlidingTab.this);
            // Each page added is activated at once, even a neighbour added off screen;
            // refreshPageState later deactivates the pages that are not selected.
            pageView.onPageActivated();
            container.addView(pageView, 0);
            this.cachedViews.put(Integer.valueOf(pageIndex), pageView);
            return pageView;
        }

        @Override
        public final void a(ViewGroup container, Object pageObj) {
            this.dirty = true;
            // The view leaves the container but stays in cachedViews, so adding that index again
            // reuses it with its state.
            View pageView = (View)pageObj;
            container.removeView(pageView);
            if(pageView instanceof BaseTabView) {
                ((BaseTabView)pageView).onDetach();
            }

        }

        @Override
        public final CharSequence a(int pageIndex) {
            // Indexes other than 0 and 1 get an empty title.
            String pageTitle = "";
            if(pageIndex == 0) {
                pageTitle = "APP LIST";
            } else if(pageIndex == 1) {
                pageTitle = "NETWORK";
            }

            return pageTitle;
        }

        @Override
        public final int a() {
            // Each batch of adds or removes leads to one b() call on the next count query; the
            // count is always 2.
            if(this.dirty) {
                this.dirty = false;
                this.b();
            }

            return 2;
        }

        @Override
        public final boolean a(View view, Object o) {
            // Pages are their own key objects, so a view matches only the object a(ViewGroup, int)
            // returned for it.
            return view == (View)o;
        }
    }
}
