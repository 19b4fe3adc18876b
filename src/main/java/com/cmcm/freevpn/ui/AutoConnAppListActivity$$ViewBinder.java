/*
 * Populates the five view fields of the auto-connect app list screen from its layout and clears
 * them again. bind looks up each view by id as a required view and casts those whose field type is
 * narrower than View. unbind sets the same fields to null, so the screen keeps no view references
 * afterwards.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.CustomAnimExpandListView;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

public class AutoConnAppListActivity$$ViewBinder<T extends AutoConnAppListActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        // Each lookup passes a field description, which appears in the failure message if the id
        // is absent from the layout.
        target.mHeaderView = (View) finder.findRequiredView(source, R.id.ec, "field 'mHeaderView'");
        target.mAutoConnToggleSwitchBtn =
                (ToggleSwitchButton) finder.castView((View) finder.findRequiredView(source, R.id.ed, "field 'mAutoConnToggleSwitchBtn'"), R.id.ed, "field 'mAutoConnToggleSwitchBtn'");
        target.mLoadingView = (View) finder.findRequiredView(source, R.id.e_, "field 'mLoadingView'");
        target.mLoadingProgressView =
                (VPNLoadingView) finder.castView((View) finder.findRequiredView(source, R.id.eb, "field 'mLoadingProgressView'"), R.id.eb, "field 'mLoadingProgressView'");
        target.mListView =
                (CustomAnimExpandListView) finder.castView((View) finder.findRequiredView(source, R.id.ee, "field 'mListView'"), R.id.ee, "field 'mListView'");
    }

    @Override
    public void unbind(final T target) {
        target.mHeaderView = null;
        target.mAutoConnToggleSwitchBtn = null;
        target.mLoadingView = null;
        target.mLoadingProgressView = null;
        target.mListView = null;
    }
}
