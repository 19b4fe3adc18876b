/*
 * Shows the connection history in a vertical list under a title bar with a back button. The
 * activity is the view for a presenter built from itself and a new model, and after start the
 * presenter hands data back through onHistoryLoaded and showRecord.
 */
package com.cmcm.freevpn.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.adapters.ConnectHistoryAdapter;
import com.cmcm.freevpn.ui.contract.ConnectHistoryContract;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarHelper;
import com.cmcm.freevpn.util.DebugLog;

import java.util.List;

/**
 * 连接历史
 */

public class ConnectHistoryActivity extends BaseAppCompatActivity implements ConnectHistoryContract.ConnectHistoryView {
    private static final String TAG = ConnectHistoryActivity.class.getSimpleName();
    public ConnectHistoryContract.ConnectHistoryPresenter presenter;
    private ConnectHistoryAdapter adapter;
    @BindView(R.id.ez)
    RecyclerView mRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        ButterKnife.bind(this);
        TitleBarHelper.create((TitleBar) findViewById(R.id.ey))
                .setBackground(ContextCompat.getColor(this, R.color.cb))
                .setBackListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        ConnectHistoryActivity.this.finish();
                    }
                })
                .titleView.setText("Connect History(tmp)");

        // Vertical and not reversed, so the first record is at the top.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));

        // The presenter gets this activity as its view, so its callbacks land on the methods
        // below.
        presenter = new ConnectHistoryPresenterImpl(this, new ConnectHistoryModel());
        presenter.start();

    }

    @Override
    public final int[] getFitsSystemWindowsViewIds() {
        return new int[]{R.id.ey};
    }


    @Override
    public void onHistoryLoaded(List<ConnectHistoryContract.ConnectRecord> days) {
        // Each load of history replaces any earlier adapter with a new one.
        adapter = new ConnectHistoryAdapter(this, days, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showRecord(ConnectHistoryContract.ConnectRecord day) {
        new StringBuilder().append(day.getDay()).append(", bytes: ").append(day.getBytes());
        DebugLog.log();
        // Needs onHistoryLoaded to have run first, since adapter is only set there.
        adapter.selectedDay = day;
        // The list is cleared and refilled in place, then fully refreshed; for example, a day with
        // three records leaves exactly three rows.
        adapter.records.clear();
        adapter.records.addAll(day.getRecords());
        adapter.notifyDataSetChanged();
    }


}
