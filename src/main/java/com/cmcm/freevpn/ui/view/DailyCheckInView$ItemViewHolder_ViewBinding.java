/*
 * Binds the five view fields of a DailyCheckInView.ItemViewHolder by id from a source view and
 * clears them again in unbind. The constructor does every lookup at once, and each required lookup
 * carries the quoted field description for reporting a view that is missing or has the wrong type.
 * unbind empties the stored target before nulling the fields, so a second call finds null and
 * throws IllegalStateException rather than running twice.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class DailyCheckInView$ItemViewHolder_ViewBinding implements Unbinder {
    private DailyCheckInView.ItemViewHolder target;

    public DailyCheckInView$ItemViewHolder_ViewBinding(DailyCheckInView.ItemViewHolder target, View source) {
        this.target = target;

        // These two views are bound as plain View with no type check, while the three lookups
        // between them are cast to ViewGroup or TextView.
        target.mDayCountBackground = Utils.findRequiredView(source, R.id.day_count_background, "field 'mDayCountBackground'");
        target.mDayCountContainerLayout = Utils.findRequiredViewAsType(source, R.id.day_count_container_layout, "field 'mDayCountContainerLayout'", ViewGroup.class);
        target.mDayCountTextView = Utils.findRequiredViewAsType(source, R.id.day_count_text_view, "field 'mDayCountTextView'", TextView.class);
        target.mDayPointsTextView = Utils.findRequiredViewAsType(source, R.id.day_points_text_view, "field 'mDayPointsTextView'", TextView.class);
        target.mTodayIndicatorView = Utils.findRequiredView(source, R.id.today_indicator_view, "field 'mTodayIndicatorView'");
    }

    @Override
    public void unbind() {
        // The target is copied into a local before the field is cleared, so the fields below can
        // still be nulled through it.
        DailyCheckInView.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDayCountBackground = null;
        target.mDayCountContainerLayout = null;
        target.mDayCountTextView = null;
        target.mDayPointsTextView = null;
        target.mTodayIndicatorView = null;
    }
}
