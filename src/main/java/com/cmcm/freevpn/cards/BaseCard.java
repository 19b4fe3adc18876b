/*
 * Base view for a list card that inflates its subclass's layout into itself and tracks lifecycle
 * flags. attach() and onShow() both go through inflateLayout(), which builds the child view only
 * until the inflated flag is set and then calls onViewInflated(). onHide() takes the card out of
 * its current parent so a list row can adopt it. The host callback and reporter set from outside
 * are kept in fields for subclasses.
 */
package com.cmcm.freevpn.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cmcm.freevpn.cardhost.Card;
import com.cmcm.freevpn.cardhost.CardHost;
import com.cmcm.freevpn.cardhost.CardReporter;

public abstract class BaseCard extends FrameLayout implements Card {

    public final Context context;
    protected CardFilter listener;
    public CardHost hostCallback;
    protected CardReporter reporter;
    private boolean inflated = false;
    protected boolean shown = false;
    private boolean measured = false;
    private boolean laidOut = false;
    private final boolean disabled = false;
    private int cardIndex = -1;

    public BaseCard(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs on every attach and show, but the inflated flag limits the layout build to the first
     * call; later calls only reapply the transition-group setting.
     */
    private void inflateLayout(Context context) {
        if (!this.inflated) {
            // 移除现有布局树
            removeAllViews();
            // 添加最新布局树
            addView(LayoutInflater.from(context).inflate(this.getLayoutId(), null));

            // Subclass hook, called once right after the layout is added, so child views can be
            // looked up here.
            this.onViewInflated();
        }

        this.inflated = true;

        // 先将当前group先提到第一批进行转场
        if (Build.VERSION.SDK_INT >= 21) {
            // Makes the card move as one unit in activity and fragment transitions; this method
            // exists only from API 21.
            setTransitionGroup(true);
        }
    }

    @Override
    public final void attach(Context context) {
        inflateLayout(context);
    }

    @Override
    public final void detach() {
        this.measured = false;
        this.laidOut = false;
    }

    @Override
    public void onShow() {
        inflateLayout(context);
        this.shown = true;
    }

    @Override
    public final void onHide() {
        // If it has parent
        ViewParent parent = this.getParent();
        // A view can belong to only one parent, so this runs before the card is added to a new
        // row; any error during removal is ignored.
        if (parent != null && parent instanceof ViewGroup) {
            try {
                ((ViewGroup) parent).removeView(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getCardSig() {
        // The simple class name, so all instances of one class share a signature; CardManager
        // joins these to tell whether the shown list changed.
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        this.shown = false;
    }


    @Override
    public void bind(CardFilter listener) {
        // For Override
    }

    @Override
    public void unbind(CardFilter listener) {
        this.listener = listener;
    }

    @Override
    public void setCardIndex(int cardIndex) {
        // Position in the shown list, set by CardManager on each refresh; top padding becomes 0
        // whatever the index, while the other sides keep their padding.
        this.cardIndex = cardIndex;
        setPadding(this.getPaddingLeft(),
                0,
                this.getPaddingRight(),
                this.getPaddingBottom());
    }

    public RecyclerView getRecyclerView() {
        // Requires setHostCallback() to have run first, or the call throws NullPointerException.
        return this.hostCallback.getRecyclerView();
    }

    @Override
    public void setHostCallback(CardHost hostCallback) {
        this.hostCallback = hostCallback;
    }

    @Override
    public void setReporter(CardReporter reporter) {
        this.reporter = reporter;
    }

    protected abstract int getLayoutId();

    protected abstract void onViewInflated();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cleared again by detach(), together with laidOut.
        this.measured = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.laidOut = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
