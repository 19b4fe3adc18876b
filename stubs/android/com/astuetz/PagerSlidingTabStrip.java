/*
 * Stand-in for the app's customized fork of PagerSlidingTabStrip (com.astuetz, 1.0.1 + icon tabs,
 * red dots, selected text colour, indicator background/top, tab click listener). The served 1.0.1
 * lacks these members; this is a small working tab strip with the members the app calls. The
 * obfuscated names a_2 (tab provider), b_2 (tab click listener) and a(boolean) (refresh) are the
 * names the app's code uses.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Implemented by a pager adapter whose tabs show an icon-font glyph, a red dot and a colour. */
    public interface a_2 {
        /** String resource of the tab's glyph, 0 for none. */
        int b(int position);

        /** Whether the tab shows its red dot. */
        boolean c(int position);

        /** Text colour of the tab. */
        int d(int position);
    }

    /** Told of a tab click: the clicked position and the page that was current before it. */
    public interface b_2 {
        void a(int position, int previousPosition);
    }

    public LinearLayout tabsContainer;
    public int tabCount;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private b_2 tabClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPosition;
    private float currentPositionOffset;
    private int indicatorColor = 0xFF666666;
    private int indicatorBgColor = Color.TRANSPARENT;
    private int indicatorHeight;
    private boolean indicatorOnTop;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF000000;
    private Typeface iconTypeface;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only go to the superclass here; the public PagerSlidingTabStrip reads its indicator,
     * underline, divider and tab styled attributes from them, while this stub ignores those, so
     * XML styling has no effect and the fields keep their defaults, such as a 3 dp indicator and a
     * 1 dp underline.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        try {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/CMVPN_Iconfont.ttf");
        } catch (Exception e) {
            iconTypeface = null;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setTabOnClickListener(b_2 listener) {
        this.tabClickListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        a(true);
    }

    private void addTab(final int position, CharSequence title) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        TextView icon = new TextView(context);
        icon.setGravity(Gravity.CENTER);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (iconTypeface != null) {
            icon.setTypeface(iconTypeface);
        }
        icon.setVisibility(GONE);
        column.addView(icon);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setText(title);
        column.addView(text);
        tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View dot = new View(context);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        int dotId = getResources().getIdentifier("tab_red_point", "id", context.getPackageName());
        if (dotId != 0) {
            dot.setId(dotId);
        }
        dot.setVisibility(GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.topMargin = dp(6);
        dotParams.leftMargin = dp(16);
        tab.addView(dot, dotParams);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled()) {
                    return;
                }
                int previous = pager.getCurrentItem();
                if (tabClickListener != null) {
                    tabClickListener.a(position, previous);
                }
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /** Refreshes every tab's glyph, red dot and colours from the adapter. */
    public void a(boolean refresh) {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        a_2 provider = adapter instanceof a_2 ? (a_2) adapter : null;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            FrameLayout tab = (FrameLayout) tabsContainer.getChildAt(i);
            LinearLayout column = (LinearLayout) tab.getChildAt(0);
            TextView icon = (TextView) column.getChildAt(0);
            TextView text = (TextView) column.getChildAt(1);
            View dot = tab.getChildAt(1);
            int color = i == pager.getCurrentItem() ? selectedTextColor : textColor;
            if (provider != null) {
                int glyph = provider.b(i);
                if (glyph != 0) {
                    icon.setText(glyph);
                    icon.setVisibility(VISIBLE);
                }
                dot.setVisibility(provider.c(i) ? VISIBLE : GONE);
                color = provider.d(i);
            }
            icon.setTextColor(color);
            text.setTextColor(color);
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Draws only the indicator background, the underline and the indicator; the public library
     * also draws a divider line between neighbouring tabs, which this stub leaves out.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        int top = indicatorOnTop ? 0 : height - indicatorHeight;
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setColor(indicatorBgColor);
        canvas.drawRect(0, top, tabsContainer.getWidth(), top + indicatorHeight, paint);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(indicatorColor);
        canvas.drawRect(left, top, right, top + indicatorHeight, paint);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The public library also scrolls the strip so the current tab stays in view while the
            // pager scrolls; this stub only records the position and redraws.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            a(true);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only forwarded here, unlike the public library, which scrolls to the current tab
            // once the state becomes idle.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    public void setIndicatorBgColor(int color) {
        indicatorBgColor = color;
        invalidate();
    }

    public void setIndicatorOnTop(boolean onTop) {
        indicatorOnTop = onTop;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        a(true);
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        a(true);
    }
}
