/*
 * Shows a week of daily check-in progress as a banner above a row of nine item views: an outer
 * placeholder at each end around seven day slots. After inflation the view binds its children and
 * applies banner sizes read from XML attributes. It wraps each item in an ItemViewHolder and waits
 * for one layout pass to shrink items that overflow the container. refreshCheckInView reads the
 * stored user info and styles each slot by where it sits relative to the current day. It runs once
 * at inflation and again whenever an "event_local_user_info_updated" LabelValue arrives over
 * EventBus while the view is attached; both are skipped when no application instance exists.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.Styleables;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.DailyCheckIn;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class DailyCheckInView extends RelativeLayout {
    private static final String TAG = DailyCheckInView.class.getSimpleName();
    @BindView(R.id.banner_layout)
    ViewGroup mBannerLayout;
    @BindView(R.id.banner_image_view)
    ImageView mBannerImageView;
    @BindView(R.id.banner_title_text_view)
    TextView mBannerTitleTextView;
    @BindView(R.id.banner_subtitle_text_view)
    TextView mBannerSubtitleTextView;
    @BindView(R.id.item_container_layout)
    ViewGroup mItemContainerLayout;


    /**
     * The order sets the item index used in refreshCheckInView. Index 0 and index 8 are the
     * placeholders, and indices 1 to 7 are the days of the week.
     */
    private int[] mItemLayoutIds = {
            R.id.daily_check_in_item_layout_dummy_0, R.id.daily_check_in_item_layout_1, R.id.daily_check_in_item_layout_2,
            R.id.daily_check_in_item_layout_3, R.id.daily_check_in_item_layout_4, R.id.daily_check_in_item_layout_5,
            R.id.daily_check_in_item_layout_6, R.id.daily_check_in_item_layout_7, R.id.daily_check_in_item_layout_dummy_8};
    List<ItemViewHolder> mItemViewHolders = new ArrayList<>();
    /**
     * These sizes are computed once, when the class loads, and are shared by every instance. The
     * shrink check in onGlobalLayout measures against them.
     */
    static int ITEM_SIZE = DisplayUtils.dipToPixels(40.0f);
    static int ITEM_SPACING = DisplayUtils.dipToPixels(2.5f);

    private int mItemContainerPaddingTop;
    private int mBannerHeight;
    private int mBannerImageWidth;
    private int mBannerImageHeight;
    private int mBannerTitleSize;
    private int mBannerSubtitleSize;


    public DailyCheckInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            LayoutInflater.from(context)
                    .inflate(R.layout.view_daily_check_in, this, true);
        } catch (Exception e) {
        }


        // Each index is read from the styleable array into the field it is assigned to. When the
        // attribute is absent, the dp default converted to pixels is used.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.DailyCheckInView);
        mItemContainerPaddingTop = a.getDimensionPixelSize(5, DisplayUtils.dpToPx(context, 25f));
        mBannerHeight = a.getDimensionPixelSize(0, DisplayUtils.dpToPx(context, 150.0f));
        mBannerImageWidth = a.getDimensionPixelSize(2, DisplayUtils.dpToPx(context, 90.0f));
        mBannerImageHeight = a.getDimensionPixelSize(1, DisplayUtils.dpToPx(context, 100f));
        mBannerTitleSize = a.getDimensionPixelSize(4, DisplayUtils.dpToPx(context, 20f));
        mBannerSubtitleSize = a.getDimensionPixelSize(3, DisplayUtils.dpToPx(context, 15f));

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This binds through DailyCheckInView_ViewBinding. It has to run here, after the
        // constructor has inflated the children into this view, and before the sizes below touch
        // the bound fields.
        ButterKnife.bind(this, this);
        // These layout-param changes are made before the first layout, so they take effect without
        // a requestLayout call.
        mBannerLayout.getLayoutParams().height = mBannerHeight;
        mBannerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBannerTitleSize);
        mBannerSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBannerSubtitleSize);
        mBannerImageView.getLayoutParams().width = mBannerImageWidth;
        mBannerImageView.getLayoutParams().height = mBannerImageHeight;
        mItemContainerLayout.setPadding(mItemContainerLayout.getPaddingLeft(), mItemContainerPaddingTop,
                mItemContainerLayout.getPaddingRight(), mItemContainerLayout.getPaddingBottom());

        // findViewById searches this view's tree. The nine holders end up in the same order as
        // mItemLayoutIds.
        for (int itemId : mItemLayoutIds) {
            mItemViewHolders.add(new ItemViewHolder(findViewById(itemId)));
        }

        mItemContainerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself before doing anything else, so the shrink runs
                    // only once. The text size is multiplied by scale on every run, so a repeat
                    // would shrink it again each time.
                    mItemContainerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mItemContainerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                final int size = mItemViewHolders.size();
                final int viewWidth = mItemContainerLayout.getWidth();
                // With ITEM_SIZE 40 and ITEM_SPACING 2.5 in dp and 9 holders, this is 9*5 + 7*40 =
                // 325 dp. Only the seven day slots are counted at full width.
                final int exceedWidth = size * (ITEM_SPACING * 2) + (size - 2) * ITEM_SIZE;

                // Shrink the items when they don't fit into the container
                if (exceedWidth > viewWidth) {
                    // The spacing of all nine items plus two extra spacings is taken off, and the
                    // rest is split over 7.66 item widths. The placeholders together count as 0.66
                    // of an item. Example: a 300 dp container gives (300 - 50) / 7.66 ≈ 32 dp per
                    // item.
                    final int newItemWidth = (int) ((viewWidth - (size * (ITEM_SPACING * 2) + 2 * ITEM_SPACING)) / (float) (size - 2 + 0.66f));
                    // For a new width of 32 dp, the scale is 32 / 40 = 0.8, which is applied to
                    // the existing text size of the day count.
                    final float scale = newItemWidth / (float) ITEM_SIZE;

                    for (ItemViewHolder itemViewHolder : mItemViewHolders) {
                        itemViewHolder.itemView.getLayoutParams().width = newItemWidth;
                        itemViewHolder.mDayCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemViewHolder.mDayCountTextView.getTextSize() * scale);
                        itemViewHolder.mDayCountContainerLayout.getLayoutParams().width = newItemWidth;
                        itemViewHolder.mDayCountContainerLayout.getLayoutParams().height = newItemWidth;
                    }

                }
            }
        });

        // This call comes after the holders are built, because refreshCheckInView walks
        // mItemViewHolders.
        if (!isAppUninitialized()) {
            refreshCheckInView();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is skipped under the same no-application condition as the refresh.
        // onDetachedFromWindow unregisters without that check.
        if (!isAppUninitialized()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Under EventBus naming, this handler receives LabelValue posts on the main thread. Only the
     * user-info update label triggers a redraw, and every other label is ignored.
     */
    public void onEventMainThread(LabelValue event) {
        switch (event.text) {
            case "event_local_user_info_updated":
                refreshCheckInView();
                break;
            default:
                break;
        }

    }

    /**
     * Nothing is restyled when there is no stored user info or the points list is empty, so the
     * items keep their previous look.
     */
    private void refreshCheckInView() {
        final UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
        if (userInfo != null) {
            final int daysCount = userInfo.getSigninDays();
            final List<Integer> daysPoints = userInfo.getSigninPoints();
            if (!daysPoints.isEmpty()) {
                final int size = mItemViewHolders.size();
                final boolean checkedToday = !DailyCheckIn.canCheckInToday();
                // The stored day count is mapped onto 1 to 7. Example: 9 gives 2, and 14 or 0
                // gives 7.
                int currentPosition = (daysCount % 7) == 0 ? 7 : (daysCount % 7);
                // If check-in is still possible today, the highlight moves to the next day.
                // Example: 9 days gives position 3, and 14 days wraps to 1.
                if (!checkedToday) {
                    // Move on to the next day of the week, wrapping back to the first
                    currentPosition = currentPosition == 7 ? 1 : currentPosition + 1;
                }

                for (int i = 0; i < size; ++i) {
                    final ItemViewHolder itemViewHolder = mItemViewHolders.get(i);
                    // Example: i = 0 gives the label 7 and i = 8 gives 1, so each placeholder
                    // shows the neighbouring day of the week. i = 7 also shows 7.
                    final int dayCount = i % 7;

                    itemViewHolder.mDayCountTextView.setText(String.valueOf(dayCount == 0 ? 7 : dayCount));
                    if (i != 0 && i != mItemViewHolders.size() - 1) {
                        // Day slot i reads points index i - 1, so the list needs at least seven
                        // values, at indices 0 to 6.
                        itemViewHolder.mDayPointsTextView.setText(String.valueOf(daysPoints.get(i - 1)));
                        // Only the seventh day slot passes true to the style methods, which
                        // switches them to the fixed color instead of the resource colors.
                        final boolean scheduledItem = i == 7;
                        // Slots before the current position get the highlighted style. Slots after
                        // it get the checked style.
                        if (i < currentPosition) {
                            setItemHighlightedStyle(itemViewHolder, false);
                        } else if (i == currentPosition) {
                            // At the current slot, the highlighted style is used once today's
                            // check-in is done. Otherwise the checked style is used.
                            if (!DailyCheckIn.canCheckInToday()) {
                                setItemHighlightedStyle(itemViewHolder, scheduledItem);
                            } else {
                                setItemCheckedStyle(itemViewHolder, scheduledItem);
                            }
                            itemViewHolder.mTodayIndicatorView.setVisibility(VISIBLE);
                        } else { // i > currentPosition
                            setItemCheckedStyle(itemViewHolder, scheduledItem);
                        }
                    } else { // first and last item
                        DebugLog.flush();
                        setItemDummyStyle(itemViewHolder);
                    }
                }
            }
        }
    }


    /**
     * This returns true when no FreeVPNApplication instance exists. In that case the refresh and
     * the event registration are both skipped.
     */
    private static boolean isAppUninitialized() {
        return FreeVPNApplication.getInstance() == null;
    }

    private void setItemDummyStyle(ItemViewHolder holder) {
        setItemDisabledStyle(holder);
    }

    /**
     * The day-count text and its background are both filled with the same color. The points text
     * is made INVISIBLE rather than GONE, so the slot keeps its size.
     */
    private void setItemDisabledStyle(ItemViewHolder itemViewHolder) {
        final int color = ActivityCompat.getColor(getContext(), R.color.activity_task_bg_color);
        itemViewHolder.mDayCountTextView.setTextColor(color);
        itemViewHolder.mDayCountTextView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        itemViewHolder.mDayCountBackground.getBackground().setColorFilter(null);
        itemViewHolder.mDayPointsTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * This tints only the day-count text background, with SRC_ATOP, and clears any filter left on
     * the outer background by an earlier highlighted style.
     */
    private void setItemCheckedStyle(ItemViewHolder itemViewHolder, boolean isFinalLevel) {
        int pinkIfFinal = Color.parseColor("#ff5e88");
        int textColor = isFinalLevel ? pinkIfFinal : ActivityCompat.getColor(getContext(), R.color.dialog_text_content_color);
        int roundColor = isFinalLevel ? pinkIfFinal : ActivityCompat.getColor(getContext(), R.color.tab_indicator_selected);

        itemViewHolder.mDayCountTextView.setTextColor(textColor);
        itemViewHolder.mDayCountTextView.getBackground().setColorFilter(roundColor, PorterDuff.Mode.SRC_ATOP);
        itemViewHolder.mDayCountBackground.getBackground().setColorFilter(null);
        itemViewHolder.mDayPointsTextView.setTextColor(isFinalLevel ? pinkIfFinal : Color.BLACK);
        itemViewHolder.mDayPointsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the checked style, this tints the outer day-count background as well and always sets
     * the day-count text to black.
     */
    private void setItemHighlightedStyle(ItemViewHolder itemViewHolder, boolean isFinalLevel) {
        int pinkIfFinal = Color.parseColor("#ff5e88");
        int roundColor = isFinalLevel ? pinkIfFinal : ActivityCompat.getColor(getContext(), R.color.tab_indicator_selected);
        itemViewHolder.mDayCountTextView.getBackground().setColorFilter(roundColor, PorterDuff.Mode.SRC_ATOP);
        itemViewHolder.mDayCountTextView.setTextColor(Color.BLACK);
        itemViewHolder.mDayCountBackground.getBackground().setColorFilter(roundColor, PorterDuff.Mode.SRC_ATOP);
        itemViewHolder.mDayPointsTextView.setTextColor(isFinalLevel ? pinkIfFinal : Color.BLACK);
        itemViewHolder.mDayPointsTextView.setVisibility(View.VISIBLE);
    }


    /**
     * The holder's fields are filled by DailyCheckInView$ItemViewHolder_ViewBinding. itemView
     * keeps the item root so that its width can be changed during the shrink.
     */
    static class ItemViewHolder {
        @BindView(R.id.day_count_container_layout)
        ViewGroup mDayCountContainerLayout;
        @BindView(R.id.day_count_text_view)
        TextView mDayCountTextView;
        @BindView(R.id.day_points_text_view)
        TextView mDayPointsTextView;
        @BindView(R.id.day_count_background)
        View mDayCountBackground;
        @BindView(R.id.today_indicator_view)
        View mTodayIndicatorView;
        View itemView;

        ItemViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
