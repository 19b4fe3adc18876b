/*
 * Wraps a RecyclerView inflated from result_list_view and turns its scrolling into header-collapse
 * progress for a ScrollListener. The scroll listener estimates how far the list has scrolled in
 * pixels. From that it works out how much of a header of headerHeight pixels still shows, and
 * reports it while the user drags or the list settles. It also tracks scroll direction and reports
 * the start of a drag and the return to idle. The reported percentage stays 0 until
 * setHeaderHeight gives a positive height.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.R;

public class PushTopView extends RelativeLayout {
    View contentView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int headerHeight = 0;
    ScrollListener listener;
    /**
     * Last scroll state seen by the listener, as RecyclerView reports it: 0 idle, 1 dragging, 2
     * settling.
     */
    int scrollState;
    /**
     * -1 before any movement and after idle, 0 when the scroll offset grows, 1 when it shrinks.
     */
    int scrollDirection = -1;
    /**
     * MIN_VALUE marks that no offset has been recorded yet, so the first onScrolled call sets no
     * direction.
     */
    int lastScrollY = Integer.MIN_VALUE;

    public PushTopView(Context context) {
        super(context);
        init();
    }

    public PushTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PushTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Removes an earlier content view if init runs again; from the constructors contentView is
        // still null.
        if (contentView != null) {
            removeView(contentView);
        }
        // Inflated with no parent and attached by addView below, so the RelativeLayout supplies
        // default layout params.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.result_list_view, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        addView(contentView);
        // Field initialisers run before constructor bodies, so scrollListener is already non-null
        // here.
        recyclerView.addOnScrollListener(scrollListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setTransitionGroup(true);
        }
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public interface ScrollListener {
        void onScroll(int headerViewHeight, int visibleHeight, float scroll);

        void onDragStarted();

        void onScrollIdle();
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
            if (listener != null) {
                // Dragging (1) always notifies. Idle (0) notifies only when arriving from a
                // non-idle state, so repeated idle reports are swallowed.
                if (i == 1) {
                    listener.onDragStarted();
                } else if (!(i == 2 || scrollState == 0 || i != 0)) {
                    scrollDirection = -1;
                    listener.onScrollIdle();
                }
            }
            scrollState = i;
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int listScrollY = getListScrollY();
            // Direction changes only when the offset actually changed; an equal offset keeps the
            // previous direction.
            if (lastScrollY != Integer.MIN_VALUE) {
                if (listScrollY > lastScrollY) {
                    scrollDirection = 0;
                } else if (listScrollY < lastScrollY) {
                    scrollDirection = 1;
                }
            }
            lastScrollY = listScrollY;
            if (getListScrollY() < headerHeight) {
                getListScrollY();
            }
            // Visible header height, clamped to 0..headerHeight. Example: headerHeight 200 and
            // offset 50 give 150; offset 300 gives 0; a negative offset still gives at most 200.
            int i = headerHeight - getListScrollY();
            if (i < 0) {
                i = 0;
            }
            if (i > headerHeight) {
                i = headerHeight;
            }
            // Reports only during drag or settle; scrolls while idle produce no callback.
            if ((scrollState == 1 || scrollState == 2) && listener != null) {
                // Percentage of the header still showing: 150 of 200 gives 75.0. It is 0 when
                // headerHeight is 0, which avoids dividing by zero.
                float f = headerHeight > 0 ? (((float) i) * 100.0f) / ((float) headerHeight) : 0.0f;
                listener.onScroll(headerHeight, i, f);
            }
        }
    };

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public RecyclerView getRecycleView() {
        return recyclerView;
    }

    /**
     * Get the scroll value of the list view
     * 获取 List View 的滚动值
     */
    private int getListScrollY() {
        // Stays 0 when the list has no children.
        int itemHeight = 0;
        View localView = recyclerView.getChildAt(0);
        if (localView != null) {
            int firstItemIndex = layoutManager.findFirstVisibleItemPosition();
            itemHeight = localView.getTop();
            int paddingTop = 0;
            if (firstItemIndex > 0) {
                paddingTop = recyclerView.getHeight();
            }
            // The offset is the sum of three parts: how far the first visible child has scrolled
            // above the top, the height of the items before it (each taken as this child's
            // height), and the list's own height once the first item is off screen. Example:
            // position 2, child height 100, top -30, list height 800 give 30 + 800 + 200 = 1030.
            // At position 0 with top -40 it is 40.
            itemHeight = -itemHeight + paddingTop + firstItemIndex * localView.getHeight();

        }
        return itemHeight;
    }

}
