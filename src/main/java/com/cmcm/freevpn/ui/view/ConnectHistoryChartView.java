package com.cmcm.freevpn.ui.view;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.cmcm.freevpn.R;

import java.util.List;

public final class ConnectHistoryChartView extends RecyclerView {

    private ConnectHistoryChartView.OnDaySelectedListener onDaySelectedListener;
    private List<Object> dayModelList;

    @SuppressWarnings("WeakerAccess")
    public final void setDayModelList(List<Object> dayModelList) {
        // The list is stored as passed, not copied.
        this.dayModelList = dayModelList;
    }

    public final void setOnDaySelectedListener(ConnectHistoryChartView.OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    protected ConnectHistoryChartView() {
        super(null);
    }

    public interface OnDaySelectedListener {
    }

    static class ChartItemViewHolder extends ViewHolder {
        /**
         * Filled by the generated ViewBinding from R.id.day_title, which must exist in the item
         * layout.
         */
        @BindView(R.id.day_title) TextView mTitleTextView;

        protected ChartItemViewHolder() {
            super(null);
        }
    }
}
