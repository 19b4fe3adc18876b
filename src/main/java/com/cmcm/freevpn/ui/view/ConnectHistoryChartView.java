/*
 * Lays out its day items horizontally through an adapter that reads the outer dayModelList and
 * selectedPosition directly. setDayModelList replaces the list and rebinds every item; until it is
 * called the chart has no items. A tap stores the tapped position, rebinds all items so only that
 * bar is highlighted, then passes the day to the listener if one is set.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.contract.ConnectHistoryContract;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.List;

/**
 * A row of day bars, one per connection day, each as tall as that day's traffic is against the
 * busiest day's; tapping a day selects it and tells the listener.
 */
public final class ConnectHistoryChartView extends RecyclerView {

    private ConnectHistoryChartView.DaySelectedListener onDaySelectedListener;
    public List<ConnectHistoryContract.ConnectRecord> dayModelList;
    public final ChartAdapter chartAdapter = new ChartAdapter();
    /**
     * -1 means no day is selected.
     */
    private int selectedPosition = -1;

    @SuppressWarnings("WeakerAccess")
    public final void setDayModelList(List<ConnectHistoryContract.ConnectRecord> dayModelList) {
        this.dayModelList = dayModelList;
        chartAdapter.notifyDataSetChanged();
    }

    public final void setOnDaySelectedListener(ConnectHistoryChartView.DaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    public ConnectHistoryChartView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public interface DaySelectedListener {
        void onDaySelected(ConnectHistoryContract.ConnectRecord day);
    }

    public final class ChartAdapter extends RecyclerView.Adapter<ChartItemViewHolder> {
        @Override
        public ChartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChartItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.connect_history_chart_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ChartItemViewHolder holder, final int position) {
            final ConnectHistoryContract.ConnectRecord day = dayModelList.get(position);
            // The busiest day is found on every bind, starting from 1 so a list with no traffic
            // does not divide by zero; e.g. if the busiest day has 500 bytes, a 250-byte day gets
            // half of 100 dp.
            long most = 1;
            for (ConnectHistoryContract.ConnectRecord record : dayModelList) {
                most = Math.max(most, record.getBytes());
            }
            holder.mTitleTextView.setText(day.getTitle());
            // At least 2 dp, so a day without traffic still shows.
            holder.bar.getLayoutParams().height = Math.max(ViewUtils.dpToPx(getContext(), 2f),
                    (int) (ViewUtils.dpToPx(getContext(), 100f) * day.getBytes() / most));
            holder.bar.setBackgroundColor(ContextCompat.getColor(getContext(),
                    position == selectedPosition ? R.color.highlight_color : R.color.gen_primary_color));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the item is bound; the full rebind moves the
                    // highlight from the old day to the new one.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (onDaySelectedListener != null) {
                        onDaySelectedListener.onDaySelected(day);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives no items.
            return dayModelList == null ? 0 : dayModelList.size();
        }
    }

    static class ChartItemViewHolder extends ViewHolder {
        @BindView(R.id.day_title) TextView mTitleTextView;
        final View bar;

        ChartItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // bar is looked up by hand; only the title is bound by ButterKnife.
            bar = itemView.findViewById(R.id.day_bar);
        }
    }
}
