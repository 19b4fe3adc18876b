/*
 * Binds the bubble animation view and six TextViews of GetScoreActivity by id, and nulls them
 * again in unbind. Each lookup throws if the view is missing or is not of the requested class,
 * naming the field. unbind is single use: it clears the stored target and throws if called again.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.BubbleSpreadView;

public class GetScoreActivity_ViewBinding implements Unbinder {
    private GetScoreActivity target;

    /**
     * No click listeners are wired here, so unbind only has to null fields.
     */
    public GetScoreActivity_ViewBinding(GetScoreActivity target, View source) {
        this.target = target;

        target.mBubbleSpread = Utils.findRequiredViewAsType(source, R.id.connect_bubble_main, "field 'mBubbleSpread'", BubbleSpreadView.class);
        target.mtitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mtitle'", TextView.class);
        target.mScore = Utils.findRequiredViewAsType(source, R.id.score, "field 'mScore'", TextView.class);
        target.mUnit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'mUnit'", TextView.class);
        target.mWave1 = Utils.findRequiredViewAsType(source, R.id.wave1, "field 'mWave1'", TextView.class);
        target.mWave2 = Utils.findRequiredViewAsType(source, R.id.wave2, "field 'mWave2'", TextView.class);
        target.mHintText = Utils.findRequiredViewAsType(source, R.id.hint_description, "field 'mHintText'", TextView.class);
    }

    @Override
    public void unbind() {
        GetScoreActivity target = this.target;
        // A second unbind fails here because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBubbleSpread = null;
        target.mtitle = null;
        target.mScore = null;
        target.mUnit = null;
        target.mWave1 = null;
        target.mWave2 = null;
        target.mHintText = null;
    }
}
