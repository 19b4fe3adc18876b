/*
 * Builds an on/off switch from a thumb view inside a slot view, inflated from a layout resource
 * into this LinearLayout. Every state change goes through updateChecked. It either applies the
 * on/off drawables and thumb alignment at once, or first slides the thumb for 100 ms and applies
 * them when the slide ends. A tap toggles with animation, notifies the checked-change listener
 * only on a real change, then calls the separate toggle-click listener. While enabled is false,
 * taps and checked-state changes are ignored.
 */
package com.cmcm.freevpn.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.R;

public class ToggleSwitchButton extends LinearLayout implements View.OnClickListener {

    View thumbView;
    View slotView;
    /**
     * Logical state. During an animated change it already holds the new value while the drawables
     * still show the old one until onAnimationEnd.
     */
    boolean checked;
    /**
     * This flag is separate from View's own enabled state, because the setEnabled override below
     * never calls super.
     */
    boolean enabled = true;
    OnCheckedChangeListener checkedChangeListener;
    View.OnClickListener toggleClickListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean enabled);
    }

    public ToggleSwitchButton(Context context) {
        this(context, null);
    }

    public ToggleSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleSwitchButton(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.toggle_switch_button, this);
        thumbView = findViewById(R.id.switch_check_button);
        slotView = findViewById(R.id.switch_check_slot);
        // The view only registers itself as click handler when it is clickable, which depends on
        // what the super constructor applied from attributes such as android:clickable.
        if (isClickable()) {
            setOnClickListener(this);
        }
        if (attrs != null) {
            boolean defValue = false;
            // The initial state comes from android:checked, false if absent. It is applied with no
            // listener call and no animation, since no listener can be set yet.
            updateChecked(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", defValue), false, false);
        }
    }

    public void setChecked(boolean checked) {
        updateChecked(checked, true, false);
    }

    public void setCheckedAnimated(boolean checked) {
        updateChecked(checked, true, true);
    }

    private void updateChecked(final boolean checked, boolean callListener, boolean animated) {
        if (!enabled) {
            return;
        }
        synchronized (ToggleSwitchButton.this) {
            if (animated) {
                // The click listener is removed for the length of the slide, so a tap mid-slide
                // can't start a second translation from a half-way position; onAnimationEnd
                // restores it.
                if (isClickable()) {
                    setOnClickListener(null);
                }

                // The distance comes from measured sizes. Turning on moves right by slot width
                // minus thumb width, e.g. 60 - 24 = 36 px. Turning off moves left by the thumb's
                // current x, which brings it back to the left edge.
                final float transitX = checked
                        ? (slotView.getMeasuredWidth() - thumbView.getMeasuredWidth())
                        : -thumbView.getX();
                thumbView.animate().translationXBy(transitX).setDuration(
                        100
                ).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        applyCheckedState(checked);
                        // The alignment rule has now moved the thumb to the target side, so the
                        // translation is reset to keep it from being offset twice.
                        thumbView.setTranslationX(0);
                        if (isClickable()) {
                            setOnClickListener(ToggleSwitchButton.this);
                        }
                    }
                }).start();
            } else {
                applyCheckedState(checked);
            }

            if (!enabled) {
                thumbView.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_btn_off));
                slotView.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_slot_off));
            }

            // This compares before this.checked is overwritten, so the listener fires only on a
            // real change. It fires from setters and taps, never from XML setup or setEnabled.
            if (this.checked != checked && callListener && checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checked);
            }
            this.checked = checked;
        }
    }

    private void applyCheckedState(boolean checked) {
        if (checked) {
            thumbView.setBackgroundResource(R.drawable.toggle_switch_btn_on_default);
            slotView.setBackgroundResource(R.drawable.toggle_switch_slot_on_default);
            // The thumb is placed by swapping RelativeLayout alignment rules, so the inflated
            // layout must give it RelativeLayout.LayoutParams or this cast fails; a rule value of
            // 0 removes the opposite rule.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            thumbView.setLayoutParams(params);
        } else {
            thumbView.setBackgroundResource(R.drawable.toggle_switch_btn_off);
            slotView.setBackgroundResource(R.drawable.toggle_switch_slot_off);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            thumbView.setLayoutParams(params);
        }
    }

    public final boolean isChecked() {
        synchronized (ToggleSwitchButton.this) {
            return checked;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Reapplies the current state without calling the listener. When enabled is false, the
        // early return in updateChecked skips this.
        updateChecked(checked, false, false);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        checkedChangeListener = l;
    }

    public void setOnToggleClickListener(OnClickListener l) {
        toggleClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (!enabled) {
            return;
        }
        // The toggle-click listener runs right after this call returns, before the slide animation
        // has finished.
        updateChecked(!checked, true, true);
        if (toggleClickListener != null) {
            toggleClickListener.onClick(v);
        }
    }
}
