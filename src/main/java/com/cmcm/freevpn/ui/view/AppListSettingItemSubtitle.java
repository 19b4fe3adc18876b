/*
 * Shows a subtitle line with up to four app icons whose text, colors and icons come from a
 * VpnStatusPresenter. createPresenter wraps this layout in a ViewDelegate that binds the inflated
 * child views, and it must run before loadSubtitle, which reads the presenter field. loadSubtitle
 * builds the presenter's status source, runs it on the io scheduler and hands its Integer result,
 * on the main thread, to a StatusRenderer holding the presenter and the ColorHolder; errors go to
 * an ErrorIgnorer. setColorModel fills that ColorHolder, which is created once in the constructor
 * and kept.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.cmcm.freevpn.R;

import java.util.List;

public class AppListSettingItemSubtitle extends RelativeLayout {
    private ColorHolder colors;
    private VpnStatusPresenter presenter;

    public AppListSettingItemSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.colors = new ColorHolder();
        // Inflating here attaches the layout's children to this view, so the IDs that ViewDelegate
        // binds exist by the time createPresenter runs.
        inflate(getContext(), R.layout.view_auto_connect_entry_subtitle, this);
    }

    public void setColorModel(ColorProvider model) {
        // Writes into the existing holder rather than replacing it, so loadSubtitle always passes
        // the same instance.
        ColorHolder holder = this.colors;
        holder.textColor = model.getTextColor();
        holder.backgroundColor = model.getBackgroundColor();
    }

    public final void loadSubtitle() {
        VpnStatusPresenter vpnStatusPresenter = this.presenter;
        ColorHolder colorHolder = this.colors;
        VpnStatusPresenter.StatusRenderer onSuccess =
                new VpnStatusPresenter.StatusRenderer(vpnStatusPresenter, colorHolder);
        Single<Integer> single = Single.create(new VpnStatusPresenter.StatusSource(vpnStatusPresenter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        VpnStatusPresenter.ErrorIgnorer onError = new VpnStatusPresenter.ErrorIgnorer(vpnStatusPresenter);
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(onSuccess, "onSuccess is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(onError, "onError is null");
        // Subscribing starts the work; the observer forwards a success value to onSuccess and any
        // error to onError.
        single.subscribe(new io.reactivex.internal.observers.ConsumerSingleObserver<Integer>(onSuccess, onError));
    }

    public final void createPresenter(int statusFor) {
        this.presenter = new VpnStatusPresenter(statusFor, new ViewDelegate(this));
    }

    public interface ColorProvider {
        int getBackgroundColor();
        int getTextColor();
    }

    private static final class ColorHolder implements VpnStatusPresenter.StatusStyle {
        int backgroundColor;
        int textColor;

        ColorHolder() {
        }

        @Override
        public final int getIconRes() {
            return this.backgroundColor;
        }

        @Override
        public final int getTextColor() {
            return this.textColor;
        }
    }

    /**
     * Adapter through which the presenter drives the subtitle text and icon views bound by
     * ButterKnife.
     */
    @SuppressWarnings("WeakerAccess")
    static class ViewDelegate implements VpnStatusPresenter.StatusView {
        @BindView(R.id.subtitle_text_view) TextView mAutoConnectSubtitle;
        @BindViews({R.id.app_icon1, R.id.app_icon2, R.id.app_icon3, R.id.app_icon4}) List<ImageView> mIconViews;

        ViewDelegate(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public final void setTitle(String title) {
            this.mAutoConnectSubtitle.setText(title);
        }

        @Override
        public final int getMaxIcons() {
            // Always 4, the number of bound icon IDs.
            return this.mIconViews.size();
        }

        @Override
        public final void setColor(int textColor) {
            this.mAutoConnectSubtitle.setTextColor(textColor);
        }

        /**
         * Hides every icon view; the subtitle text is not touched.
         */
        @Override
        public final void show() {
            for (ImageView imageView : this.mIconViews) {
                imageView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the first icons.size() image views with the given drawables and hides the rest,
         * e.g. two drawables leave icons 1 and 2 visible and 3 and 4 gone. More drawables than
         * getMaxIcons() make get(i) throw IndexOutOfBoundsException, so callers must cap the list.
         */
        @Override
        public final void setIcons(List<Drawable> icons) {
            int iconCount = icons.size();
            int i = 0;
            while (true) {
                if (i >= iconCount) {
                    break;
                }
                ImageView imageView = this.mIconViews.get(i);
                imageView.setImageDrawable(icons.get(i));
                imageView.setVisibility(View.VISIBLE);
                i++;
            }
            for (int i2 = iconCount; i2 < this.mIconViews.size(); i2++) {
                this.mIconViews.get(i2).setVisibility(View.GONE);
            }
        }
    }
}
