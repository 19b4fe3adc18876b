/*
 * Wires the five annotated view fields of the auto-connect list view to views found in the
 * inflated layout, and clears them again on unbind. bind looks up each id and casts it where the
 * field has a narrower type than View, and unbind resets the same five fields to null so the
 * target stops holding the views.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;

public class AutoConnAppListView$$ViewBinder<T extends com.cmcm.freevpn.ui.AutoConnAppListView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so every field is non-null once bind returns;
    // the description string names the field in that failure.
    view = finder.findRequiredView(source, R.id.ec, "field 'mHeaderView'");
    target.mHeaderView = view;
    view = finder.findRequiredView(source, R.id.ed, "field 'mAutoConnToggleSwitchBtn'");
    // castView converts the found View to the field's declared type, here the toggle button.
    target.mAutoConnToggleSwitchBtn = finder.castView(view, R.id.ed, "field 'mAutoConnToggleSwitchBtn'");
    view = finder.findRequiredView(source, R.id.e_, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.eb, "field 'mLoadingProgressView'");
    target.mLoadingProgressView = finder.castView(view, R.id.eb, "field 'mLoadingProgressView'");
    view = finder.findRequiredView(source, R.id.ee, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.ee, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mHeaderView = null;
    target.mAutoConnToggleSwitchBtn = null;
    target.mLoadingView = null;
    target.mLoadingProgressView = null;
    target.mListView = null;
  }
}
