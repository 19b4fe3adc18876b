/*
 * Shows an error prompt made of an icon, a hint text and a button, inflated from
 * error_prompt_layout straight into this FrameLayout. onFinishInflate looks up the three
 * TextViews. The setters change them and return this, so calls can be chained. The setters rely on
 * fields that are filled only in onFinishInflate, so they work only on a view inflated from XML
 * after that point.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.freevpn.R;

public class ErrorPromptView extends FrameLayout {
    private Context mContext = null;
    private View mRootView = null;
    private TextView mIconView;
    private TextView mHintView;
    private TextView mButtonView;

    public ErrorPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // With attachToRoot true, inflate returns this view as the root. So mRootView.findViewById
        // below searches the same tree as findViewById does.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.error_prompt_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconView = (TextView)findViewById(R.id.icon);
        mHintView = (TextView)findViewById(R.id.hint);
        mButtonView = (TextView)mRootView.findViewById(R.id.btn);

        // isInEditMode is checked first, so the screen-size helper is not called when the layout
        // is rendered by the editor.
        if (!isInEditMode() && ScreenSizeHelper.isSmallScreen()) {
            mIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50f);
        }
    }

    public final ErrorPromptView setHintText(int hintResId) {
        mHintView.setText(hintResId);
        return this;
    }

    public final ErrorPromptView setButtonVisibility(int visibility) {
        mButtonView.setVisibility(visibility);
        return this;
    }

    public final ErrorPromptView setButtonText(int stringResId) {
        mButtonView.setText(stringResId);
        return this;
    }

    public final ErrorPromptView setButtonClickListener(View.OnClickListener onClickListener) {
        mButtonView.setOnClickListener(onClickListener);
        return this;
    }
}
