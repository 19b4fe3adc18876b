/*
 * Binds the loading overlay, its progress view and the four streak TextViews of
 * DailyCheckInActivity by id, and nulls them again in unbind. Each lookup throws if the view is
 * missing or of the wrong class, naming the field. unbind may run once per binding; after that the
 * target reference is cleared and a second call throws.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

public class DailyCheckInActivity_ViewBinding implements Unbinder {
    private DailyCheckInActivity target;

    /**
     * Lookup order does not matter here because no listeners are attached; each field is simply
     * assigned from source.
     */
    public DailyCheckInActivity_ViewBinding(DailyCheckInActivity target, View source) {
        this.target = target;

        // The overlay is bound as a plain View with no class check.
        target.mLoadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
        target.mLoadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'mLoadingProgressView'", VPNLoadingView.class);
        target.mConsecutiveCheckInTextView = Utils.findRequiredViewAsType(source, R.id.consecutive_check_in_text_view, "field 'mConsecutiveCheckInTextView'", TextView.class);
        target.mConsecutiveCheckInPluralTextView = Utils.findRequiredViewAsType(source, R.id.consecutive_check_in_plural_text_view, "field 'mConsecutiveCheckInPluralTextView'", TextView.class);
        target.mLongestCheckInTextView = Utils.findRequiredViewAsType(source, R.id.longest_check_in_text_view, "field 'mLongestCheckInTextView'", TextView.class);
        target.mLongestCheckInPluralTextView = Utils.findRequiredViewAsType(source, R.id.longest_check_in_plural_text_view, "field 'mLongestCheckInPluralTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        DailyCheckInActivity target = this.target;
        // Guard that turns a repeated unbind into an exception instead of a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoadingView = null;
        target.mLoadingProgressView = null;
        target.mConsecutiveCheckInTextView = null;
        target.mConsecutiveCheckInPluralTextView = null;
        target.mLongestCheckInTextView = null;
        target.mLongestCheckInPluralTextView = null;
    }
}
