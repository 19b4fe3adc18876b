/*
 * FrameLayout that inflates the auto-connect ad layout into itself and binds the ad image, text,
 * action button and choices container with ButterKnife. On detach it releases any AdItem it holds
 * and clears Glide's load into the image view. The static getter supplies the ad loading timeout
 * from cloud configuration.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdSdk;
import com.taltezo.essential.cloud.CloudConfigReader;

public class ConnectADView extends FrameLayout {
    private static final String TAG = ConnectADView.class.getSimpleName();
    @BindView(R.id.ad_image)
    ImageView mAdImage;
    @BindView(R.id.ad_title)
    TextView mAdTitle;
    @BindView(R.id.ad_message)
    TextView mAdMessage;
    @BindView(R.id.ad_action_btn)
    TextView mAdActionButton;
    @BindView(R.id.ad_indication)
    View mAdIndication;
    @BindView(R.id.fb_ad_choices_container)
    RelativeLayout mAdChoiceContainer;

    private AdItem adData;
    private View inflatedView;

    public static int getLoadingTimeoutSeconds() {
        // Reads the timeout from the "cm_vpn" section and passes 6 as the fallback.
        return CloudConfigReader.getInt("cm_vpn",
                "cloud_auto_connect_ad_loading_timeout", 6);
    }

    public ConnectADView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the ad layout is added to this frame and bound there.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.view_auto_connect_ad, this, true);
        // Binding with this as the target lets ConnectADView_ViewBinding fill the m-prefixed
        // fields from the inflated layout.
        ButterKnife.bind(this, inflatedView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The ad is released only when one has been set.
        if (adData != null) {
            adData.release();
        }

        try {
            // Exceptions from clearing are ignored so detaching always finishes.
            Glide.with(FreeVPNApplication.getInstance()).clear(mAdImage);
        } catch (Exception ignored) {
        }
    }

    private void setActionButtonText(String text) {
        // The action label is always shown bold and in capitals, whatever case the caller passes.
        mAdActionButton.setText(text);
        mAdActionButton.setTypeface(null, Typeface.BOLD);
        mAdActionButton.setAllCaps(true);
    }

    private void setAdChoicesView(AdItem adData) {
        // Returns early when the container was not bound. adData must be non-null past this point,
        // because getProvider is called on it without a check.
        if (mAdChoiceContainer == null) {
            return;
        }

        boolean isFbAd = adData.getProvider().sdk == AdSdk.Facebook;
        if (isFbAd) {
        }
    }
}
