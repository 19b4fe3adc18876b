/*
 * Builds the fixed list of four point-earning task rows (daily check-in, invite friends, tap for
 * points, watch a video) and binds them to a recycled row layout. The constructor fills the list
 * in order with types 0 to 3. It also subscribes to two RewardAdHelper LiveData streams, so any
 * emission redraws every row. getView reads preferences and ad-helper state on every bind, so each
 * row's button label and enabled state follow current values, not the score strings stored at
 * construction. The red-point and pending flags live on the TaskItem objects rather than on views,
 * so they keep their values when rows are recycled.
 */
package com.cmcm.freevpn.ui.adapter;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.provider.RewardAdHelper;
import com.cmcm.freevpn.data.LengthCategory;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.DailyCheckIn;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>用途：</b>获取积分任务列表
 */
public class TaskAdapter extends BaseAdapter {
    private static final String TAG = TaskAdapter.class.getSimpleName();
    /**
     * Position, list index and task type all match (0 to 3), because items are added in that order
     * and never removed.
     */
    private List<TaskItem> items = new ArrayList<>();
    private Context context = null;
    /**
     * Set from outside; while false, getView never shows the check-in red point.
     */
    public boolean animateRedPoint = false;

    @Override
    public Object getItem(int position) {
        // Returns the TaskItem at that position; an index outside 0 to 3 throws from List.get.
        return getTask(position);
    }

    public TaskAdapter(Context context, LifecycleOwner lifeCircleOwner) {
        this.context = context;
        // Stays "+00" when the preference is missing or 0; a stored 5 gives "+5".
        String score_each = "+00";
        if (0 != PrefHelper.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0)) {
            score_each = "+" + PrefHelper.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0);
        }
        // For the check-in row, the score slot holds the button caption rather than a number.
        items.add(new TaskAdapter.TaskItem(0, R.string.iconfont_icon_daily_checkin,
                R.drawable.task_item_circle_bg_yellow, context.getResources().getString(R.string.vpn_pointpage_check_in),
                context.getResources().getString(R.string.vpn_pointpage_button_check_in)));

        items.add(new TaskAdapter.TaskItem(1, R.string.iconfont_icon_invite_friends,
                R.drawable.task_item_circle_bg_green, context.getResources().getString(R.string.vpn_pointpage_invite_friends),
                score_each));
        // Reset before reading the credit preference, so the invite value cannot carry over into
        // the tap row.
        score_each = "+00";
        if (0 != PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0)) {
            score_each = "+" + PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0);
        }
        items.add(new TaskAdapter.TaskItem(2, R.string.iconfont_icon_tap_to_get,
                R.drawable.task_item_circle_bg_green, context.getResources().getString(R.string.vpn_pointpage_tap_to_get_points),
                score_each));
        score_each = "+00";
        if (0 != PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0)) {
            // The video row shows double the tap reward; a credit of 10 gives "+20". getView later
            // replaces this with the ad boost range.
            score_each = "+" + 2 * PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0);
        }
        items.add(new TaskAdapter.TaskItem(3, R.string.iconfont_icon_video_ad,
                R.drawable.task_item_circle_bg_green, context.getResources().getString(R.string.vpn_pointpage_watch_video_get_points),
                score_each));

        // LiveData removes these observers when the lifecycle owner is destroyed; the emitted
        // value is ignored and only triggers a rebind.
        RewardAdHelper.getRewardAdLiveData().observe(lifeCircleOwner, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                notifyDataSetChanged();
            }
        });
        RewardAdHelper.getBoostLiveData().observe(lifeCircleOwner, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public final TaskAdapter.TaskItem getTask(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids because the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final TaskAdapter.TaskItem task = items.get(position);

        ViewHolder holder;
        // A fresh row is inflated only when there is nothing to recycle; its child views are
        // cached in a ViewHolder stored as the view tag.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.task_item_layout, parent, false);

            holder = new ViewHolder();
            holder.icon = (TextView) view.findViewById(R.id.task_icon);
            holder.titleView = (TextView) view.findViewById(R.id.task_title);
            holder.actionButton = (TextView) view.findViewById(R.id.task_action_btn);
            holder.redPoint = view.findViewById(R.id.red_point_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.icon.setText(task.iconRes);
        holder.icon.setBackgroundResource(task.backgroundRes);
        holder.titleView.setText(task.title);
        // Hidden first because a recycled view may still show the red point from an earlier bind.
        holder.redPoint.setVisibility(View.GONE);

        switch (task.type) {
            case 0:
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText(context.getResources().getString(R.string.vpn_pointpage_button_check_in));
                // When isDailyCheckDue() returns true, the point stays hidden and the flag resets,
                // so the fade plays again the next time it shows.
                if (DailyCheckIn.isDailyCheckDue()) {
                    task.redPointShown = false;
                } else {
                    if (animateRedPoint) {
                        // Once shown, later binds show the point without animating, so the fade
                        // plays once per reset.
                        if (task.redPointShown) {
                            holder.redPoint.setVisibility(View.VISIBLE);
                        } else {
                            task.redPointShown = true;
                            holder.redPoint.setVisibility(View.VISIBLE);
                            // Fades the point in from transparent to opaque over 500 ms.
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                            alphaAnimation.setDuration(500);
                            holder.redPoint.setAnimation(alphaAnimation);
                            alphaAnimation.startNow();
                        }
                    }
                }
                break;
            case 1:
                // Reads the preference on each bind; a missing value shows "+0", unlike the "+00"
                // used in the constructor.
                holder.actionButton.setText(String.format("+%s", String.valueOf(PrefHelper.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0))));
                // Only a pending invite is touched here: the button is disabled, then re-enabled
                // and un-pended when INVITE_FRIEND_BTN is true (default true); otherwise it stays
                // disabled.
                if (task.pending) {
                    holder.actionButton.setEnabled(false);
                    boolean btnEnabled = PrefHelper.getInstance().getBoolean("INVITE_FRIEND_BTN", true);
                    if (btnEnabled) {
                        holder.actionButton.setEnabled(btnEnabled);
                        task.pending = !btnEnabled;
                    }
                }
                break;
            case 2:
                holder.titleView.setText(R.string.vpn_pointpage_tap_to_get_points);
                holder.actionButton.setBackgroundResource(R.drawable.task_item_btn_circle_bg_selector);
                holder.actionButton.setText(String.format("+%s", String.valueOf(PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0))));
                // A non-zero countdown replaces the reward with seconds left, for example 30 gives
                // "30 s", and locks the button as pending until it reads 0.
                if (0 != PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0)) {
                    holder.actionButton.setText(String.format("%s s", String.valueOf(PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0))));
                    holder.actionButton.setEnabled(false);
                    task.pending = true;
                } else {
                    holder.actionButton.setEnabled(true);
                    task.pending = false;
                }
                break;
            case 3:
                holder.titleView.setText(R.string.vpn_pointpage_watch_video_get_points);
                holder.actionButton.setBackgroundResource(R.drawable.task_item_btn_red_circle_bg_selector);
                // Shows the boost range from short to long, e.g. "+a~b".
                holder.actionButton.setText(
                        String.format("+%s~%s",
                                String.valueOf(RewardAdHelper.INSTANCE.getBoostForDuration(LengthCategory.SHORT)),
                                (String.valueOf(RewardAdHelper.INSTANCE.getBoostForDuration(LengthCategory.LONG)))
                        )
                );
                // Until an ad is ready, the preparing text replaces the range and the button stays
                // disabled.
                if (!RewardAdHelper.INSTANCE.isRewardAdReady()) {
                    holder.actionButton.setText(R.string.vpn_pointpage_video_btn_prepare);
                    holder.actionButton.setEnabled(false);
                    task.pending = true;
                } else {
                    holder.actionButton.setEnabled(true);
                    task.pending = false;
                }
                break;
        }

        return view;
    }

    /**
     * An inner, non-static row model whose public flags getView reads and writes during binding.
     */
    public final class TaskItem {
        public int type;
        public int iconRes;
        public int backgroundRes;
        public String title;
        public String score;
        public boolean redPointShown = false;
        public boolean pending = false;

        public TaskItem(int type, int iconRes, int backgroundRes, String title, String score) {
            this.type = type;
            this.iconRes = iconRes;
            this.backgroundRes = backgroundRes;
            this.title = title;
            this.score = score;
        }
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        TextView icon;
        TextView titleView;
        TextView actionButton;
        View redPoint;
    }
}
