/*
 * Binds the views of a connection result screen into fields of ConnectionInfoResultActivity, wires
 * its close view's clicks to the activity's onClick, and clears all of it again in unbind. The
 * constructor looks up each id under source with ButterKnife's Utils; a missing view or one of the
 * wrong class throws, and the quoted field name appears in the message. Construction and unbind
 * pair up one to one: after unbind the target is gone, and a second unbind throws.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class ConnectionInfoResultActivity_ViewBinding implements Unbinder {
    private ConnectionInfoResultActivity target;
    /**
     * Kept apart from target.closeView so unbind can still detach the click listener after the
     * target's fields have been nulled.
     */
    private View closeView;

    public ConnectionInfoResultActivity_ViewBinding(final ConnectionInfoResultActivity target, View source) {
        this.target = target;

        target.mServerName = Utils.findRequiredViewAsType(source, R.id.info_server, "field 'mServerName'", TextView.class);
        target.mConnectionTimeHour = Utils.findRequiredViewAsType(source, R.id.info_time_hour, "field 'mConnectionTimeHour'", TextView.class);
        target.mConnectionTimeMin = Utils.findRequiredViewAsType(source, R.id.info_time_min, "field 'mConnectionTimeMin'", TextView.class);
        target.mConnectionTimeSec = Utils.findRequiredViewAsType(source, R.id.info_time_sec, "field 'mConnectionTimeSec'", TextView.class);
        target.mDownSpeed = Utils.findRequiredViewAsType(source, R.id.info_down_speed, "field 'mDownSpeed'", TextView.class);
        target.mDownSpeedUnit = Utils.findRequiredViewAsType(source, R.id.info_down_speed_unit, "field 'mDownSpeedUnit'", TextView.class);
        target.mAdArea = Utils.findRequiredViewAsType(source, R.id.bottom_info, "field 'mAdArea'", ViewGroup.class);
        target.mAdAreaContainer = Utils.findRequiredViewAsType(source, R.id.bottom_info_main, "field 'mAdAreaContainer'", ViewGroup.class);
        View view;
        view = Utils.findRequiredView(source, R.id.info_close, "field 'closeView' and method 'onClick'");
        target.closeView = view;
        closeView = view;
        // The debouncing listener collapses rapid repeat clicks into one call, so onClick does not
        // run twice for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Bound as a plain View, so no class check is made for this one.
        target.mServerPointSym = Utils.findRequiredView(source, R.id.icon_point1, "field 'mServerPointSym'");
        target.mServerQuota = Utils.findRequiredViewAsType(source, R.id.info_server_quota, "field 'mServerQuota'", TextView.class);
        target.mServerFlag = Utils.findRequiredViewAsType(source, R.id.start_profile_cc, "field 'mServerFlag'", ImageView.class);
        target.mServerFlagIconFont = Utils.findRequiredViewAsType(source, R.id.start_profile_cc_icon, "field 'mServerFlagIconFont'", TextView.class);
        target.mUpSpeedUnit = Utils.findRequiredViewAsType(source, R.id.info_up_speed_unit, "field 'mUpSpeedUnit'", TextView.class);
        target.mUpSpeed = Utils.findRequiredViewAsType(source, R.id.info_up_speed, "field 'mUpSpeed'", TextView.class);
    }

    @Override
    public void unbind() {
        ConnectionInfoResultActivity target = this.target;
        // Nulling target first makes unbind single use; a second call fails here instead of
        // touching a released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mServerName = null;
        target.mConnectionTimeHour = null;
        target.mConnectionTimeMin = null;
        target.mConnectionTimeSec = null;
        target.mDownSpeed = null;
        target.mDownSpeedUnit = null;
        target.mAdArea = null;
        target.mAdAreaContainer = null;
        target.closeView = null;
        target.mServerPointSym = null;
        target.mServerQuota = null;
        target.mServerFlag = null;
        target.mServerFlagIconFont = null;
        target.mUpSpeedUnit = null;
        target.mUpSpeed = null;

        // Goes through the kept reference because target.closeView was cleared just above.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
