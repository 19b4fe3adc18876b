/*
 * Binds DailyCheckInView's five banner and container fields by id from a source view in its
 * constructor, and clears them in unbind. Every lookup is typed, and each carries its quoted field
 * description for reporting a missing or mismatched view. unbind nulls the stored target first, so
 * any later call sees null and throws IllegalStateException. This is the binding that
 * ButterKnife.bind(this, this) in DailyCheckInView.onFinishInflate fills in, before that method
 * resizes the banner and pads the container.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class DailyCheckInView_ViewBinding implements Unbinder {
    private DailyCheckInView target;

    public DailyCheckInView_ViewBinding(DailyCheckInView target, View source) {
        this.target = target;

        target.mBannerLayout = Utils.findRequiredViewAsType(source, R.id.banner_layout, "field 'mBannerLayout'", ViewGroup.class);
        target.mItemContainerLayout = Utils.findRequiredViewAsType(source, R.id.item_container_layout, "field 'mItemContainerLayout'", ViewGroup.class);
        target.mBannerImageView = Utils.findRequiredViewAsType(source, R.id.banner_image_view, "field 'mBannerImageView'", ImageView.class);
        target.mBannerTitleTextView = Utils.findRequiredViewAsType(source, R.id.banner_title_text_view, "field 'mBannerTitleTextView'", TextView.class);
        target.mBannerSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.banner_subtitle_text_view, "field 'mBannerSubtitleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        DailyCheckInView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBannerLayout = null;
        target.mItemContainerLayout = null;
        target.mBannerImageView = null;
        target.mBannerTitleTextView = null;
        target.mBannerSubtitleTextView = null;
    }
}
