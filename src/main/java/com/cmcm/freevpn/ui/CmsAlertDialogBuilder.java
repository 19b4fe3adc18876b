/*
 * Builds and shows an alert dialog whose layout a DialogWrapper inflates once in the constructor;
 * chained setters then fill or hide the title, message area and buttons and register listeners
 * before showing. Showing takes one of two paths. Inside MainActivityPagerSlidingTab the builder
 * enqueues itself with PopupTask.TaskManager, and its onShow callback does the real show;
 * elsewhere it shows at once through the wrapper. showWithType records a PendingShow so that a
 * queued onShow uses the positioned showAt instead of the centered show. Dismissal comes back
 * through onDismiss, which fires the one-shot dismissListener and releases the task.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.BitmapUtils;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.ViewUtils;

public class CmsAlertDialogBuilder implements DialogInterface.OnDismissListener, PopupTask {
    /**
     * Decode options shared by every instance and set up once in the static initializer below.
     */
    protected static final BitmapFactory.Options decodeOptions;
    static {
        decodeOptions = new BitmapFactory.Options();
        BitmapUtils.initDecodeOptions(decodeOptions);
        // inMutable only exists from API level 11, so older platforms keep immutable decoding.
        if (Build.VERSION.SDK_INT >= 11) {
            decodeOptions.inMutable = true;
        }
    }
    protected DialogWrapper dialogWrapper = null;
    public View rootView = null;
    private LinearLayout contentLayout = null;
    protected TextView titleView;
    protected LinearLayout titleLayout;
    private TextView subtitleView;
    private View titleSpace;
    protected RelativeLayout messageLayout;
    protected TextView messageView;
    public Context context;
    private ImageView iconView;
    private ImageView imageView;
    private TextView continueButton;
    private TextView goBackButton;
    private View buttonHolder;
    private View buttonTopDivider;
    private View buttonVerticalDivider;
    protected View mainLayout;
    public DialogInterface.OnDismissListener dismissListener = null;
    /**
     * Null means a queued show is centered; showWithType sets it so onShow positions the dialog
     * with showAt instead.
     */
    private CmsAlertDialogBuilder.PendingShow pendingShow = null;
    /**
     * Fixed at construction; it decides whether show, showWithType and dismiss go through the task
     * queue or act directly.
     */
    private boolean inMainActivity = false;
    private boolean useNarrowLayout;
    /**
     * Only when true does updateButtonLayout reveal the vertical divider between two visible
     * buttons.
     */
    private boolean showDivider = false;
    private ImageView leftIconView;
    private View listTopDivider;

    /**
     * Position request replayed by onShow: type is the gravity, and x, y and z go to showAt as x
     * offset, y offset and margin. The constructor sets them to zero.
     */
    private static final class PendingShow {
        int type;
        int x;
        int y;
        int z;

        public PendingShow(int type) {
            this.type = type;
            this.x = 0;
            this.y = 0;
            this.z = 0;
        }
    }

    /**
     * If inflation failed, rootView is null and every view field below stays null. Buttons, the
     * message view and the vertical divider start hidden, and the title space starts visible.
     */
    public CmsAlertDialogBuilder(Context context) {
        this.context = context;
        this.inMainActivity = context instanceof MainActivityPagerSlidingTab;
        this.dialogWrapper = new DialogWrapper(this.context, R.layout.applock_cms_alert_dialog);
        this.rootView = this.dialogWrapper.contentView;
        if (this.rootView != null) {
            this.contentLayout = (LinearLayout)this.rootView.findViewById(R.id.content_layout);
            this.titleView = (TextView)this.rootView.findViewById(R.id.tv_safe_browsing_dialog_title);
            this.titleLayout = (LinearLayout)this.rootView.findViewById(R.id.title_main_layout);
            this.subtitleView = (TextView)this.rootView.findViewById(R.id.tv_safe_browsing_dialog_sub_title);
            this.titleSpace = this.rootView.findViewById(R.id.tv_safe_browsing_title_space);
            this.messageLayout = (RelativeLayout)this.rootView.findViewById(R.id.dialog_message_layout);
            this.messageView = (TextView)this.rootView.findViewById(R.id.tv_safe_browsing_dialog_text);
            this.iconView = (ImageView)this.rootView.findViewById(R.id.icon);
            this.imageView = (ImageView)this.rootView.findViewById(R.id.image);
            this.continueButton = (TextView)this.rootView.findViewById(R.id.tv_safe_browsing_dialog_continue);
            if (this.continueButton != null) {
                this.continueButton.setVisibility(View.GONE);
            }

            this.goBackButton = (TextView)this.rootView.findViewById(R.id.tv_safe_browsing_dialog_goback);
            this.buttonHolder = (View)this.rootView.findViewById(R.id.tv_safe_browsing_dialog_button_holder);
            this.buttonTopDivider = (View)this.rootView.findViewById(R.id.tv_safe_browsing_dialog_button_top_divider);
            this.buttonVerticalDivider = this.rootView.findViewById(R.id.tv_safe_browsing_dialog_button_vertical_divider);
            if (this.buttonVerticalDivider != null) {
                this.buttonVerticalDivider.setVisibility(View.GONE);
            }

            this.mainLayout = this.rootView.findViewById(R.id.tv_safe_main_layout);
            this.leftIconView = (ImageView)this.rootView.findViewById(R.id.dialog_text_left_icon);
            if (this.titleSpace != null) {
                this.titleSpace.setVisibility(View.VISIBLE);
            }

            if (this.messageView != null) {
                this.messageView.setVisibility(View.GONE);
            }

            this.listTopDivider = this.rootView.findViewById(R.id.tv_safe_browsing_dialog_list_top_divider);
            // The width is the screen width minus twice a margin computed as 8% of the screen
            // width in dp. The height of -1 is MATCH_PARENT.
            if (this.useNarrowLayout && DisplayUtils.getScreenWidth() == 480 && DisplayUtils.getScreenDensity() == 1.5F) {
                float dialogWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dipToPixels(DisplayUtils.getScreenWidth() * 0.08F) * 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)dialogWidth, -1);
                this.contentLayout.setLayoutParams(params);
            }

        }
    }

    /**
     * Besides hiding the title text, clears the vertical margins of the title row so no gap is
     * left. The cast assumes that row sits in a LinearLayout.
     */
    public final void hideTitle() {
        this.titleView.setVisibility(View.GONE);
        if (this.titleLayout != null && this.titleLayout.getLayoutParams() != null) {
            ((LinearLayout.LayoutParams)this.titleLayout.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams)this.titleLayout.getLayoutParams()).bottomMargin = 0;
        }

    }

    /**
     * Shows the message area holding the added view and hides the title space. Requires a
     * successfully inflated layout, since these fields are used without null checks.
     */
    public final void addContentView(View view) {
        this.messageLayout.addView(view);
        this.messageLayout.setVisibility(View.VISIBLE);
        this.titleSpace.setVisibility(View.GONE);
    }

    /**
     * Same as addContentView, but also zeroes the message area's top and bottom margins.
     */
    public final void addContentViewWithMargin(View view) {
        this.addContentView(view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.messageLayout.getLayoutParams();
        if (params != null) {
            params.topMargin = 0;
            params.bottomMargin = 0;
        }

    }

    /**
     * Returns this for chaining; updateButtonLayout then re-evaluates the holder and the inner
     * margins.
     */
    public final CmsAlertDialogBuilder hideContinueButton() {
        if (this.continueButton != null) {
            this.continueButton.setVisibility(View.GONE);
        }

        this.updateButtonLayout();
        return this;
    }

    /**
     * Does nothing to the view if the layout has no continue button. Otherwise it sets the label
     * and click listener, makes the button visible, restyles it and recomputes the button row.
     */
    public final CmsAlertDialogBuilder setContinueButton(String text, View.OnClickListener listener) {
        if (this.continueButton != null) {
            this.continueButton.setText(text);
            this.continueButton.setOnClickListener(listener);
            this.continueButton.setVisibility(View.VISIBLE);
            applyButtonStyle(this.continueButton);
            this.updateButtonLayout();
        }

        return this;
    }

    public final CmsAlertDialogBuilder hideGoBackButton() {
        if (this.goBackButton != null) {
            this.goBackButton.setVisibility(View.GONE);
        }

        this.updateButtonLayout();
        return this;
    }

    /**
     * Resolves the label from resources; an empty string leaves the go-back button untouched.
     */
    public final CmsAlertDialogBuilder setGoBackButtonRes(int textRes, View.OnClickListener listener) {
        String text = this.context.getResources().getString(textRes);
        return !TextUtils.isEmpty(text) ? this.setGoBackButton(text, listener) : this;
    }

    public final CmsAlertDialogBuilder setGoBackButton(String text, View.OnClickListener listener) {
        if (this.goBackButton != null) {
            this.goBackButton.setText(text);
            this.goBackButton.setOnClickListener(listener);
            this.goBackButton.setVisibility(View.VISIBLE);
            applyButtonStyle(this.goBackButton);
            this.updateButtonLayout();
        }

        return this;
    }

    /**
     * Colour comes from the application's resources rather than the dialog context, and fake bold
     * is switched off.
     */
    private static void applyButtonStyle(TextView button) {
        if (button != null) {
            button.setTextColor(FreeVPNApplication.getInstance().getResources().getColor(R.color.applock_dialog_text_title_color));
            button.getPaint().setFakeBoldText(false);
        }

    }

    /**
     * Derives the button row from the two buttons' visibility. The holder hides when neither is
     * visible; the top divider is hidden in both branches. With both visible, go-back gets a 7.5
     * dp start margin and continue a 7.5 dp end margin, leaving 15 dp between them; with only one
     * visible, both margins are 0. Expects all four views to exist.
     */
    private void updateButtonLayout() {
        if (this.continueButton.getVisibility() != View.VISIBLE && this.goBackButton.getVisibility() != View.VISIBLE) {
            this.buttonTopDivider.setVisibility(View.GONE);
            this.buttonHolder.setVisibility(View.GONE);
        } else {

            this.buttonTopDivider.setVisibility(View.GONE);
            this.buttonHolder.setVisibility(View.VISIBLE);
        }

        if (this.continueButton.getVisibility() == View.VISIBLE && this.goBackButton.getVisibility() == View.VISIBLE) {
            if (this.showDivider) {
                this.buttonVerticalDivider.setVisibility(View.VISIBLE);
            }

            setStartMargin(this.goBackButton, ViewUtils.dpToPx(this.context, 7.5F));
            setEndMargin(this.continueButton, ViewUtils.dpToPx(this.context, 7.5F));
        } else {
            setStartMargin(this.goBackButton, 0);
            setEndMargin(this.continueButton, 0);
        }

    }

    /**
     * Replaces only the left margin and keeps the other three. setLayoutParams is called so the
     * change is laid out; views without layout params are skipped.
     */
    private static void setStartMargin(View view, int startMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMargins(startMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }

    }

    /**
     * Mirror of setStartMargin for the right margin.
     */
    private static void setEndMargin(View view, int endMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, endMargin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }

    }

    /**
     * The queued path leaves the actual show to onShow; the direct path ignores whether showDialog
     * succeeded.
     */
    public void show() {
        if (this.inMainActivity) {
            PopupTask.TaskManager.getInstance().enqueueTask(this);
        } else {
            this.showDialog();
        }

    }

    /** Shows the dialog delayMillis later on the main thread. */
    public final void showWithDelay(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delayMillis);
    }

    /**
     * Registers this builder as the dismiss listener before every show, so onDismiss runs when the
     * dialog closes. Returns false without a wrapper or when the context is a finishing Activity.
     */
    private boolean showDialog() {
        if (this.dialogWrapper != null) {
            this.dialogWrapper.setOnDismissListener(this);
            if (!(this.context instanceof Activity)) {
                return this.dialogWrapper.showContent();
            } else if (!((Activity)this.context).isFinishing()) {
                return this.dialogWrapper.showContent();
            }
        }

        return false;
    }

    /**
     * pendingShow is stored first so a queued onShow later uses this gravity. The direct path
     * passes zero offsets and margin.
     */
    public final void showWithType(int type) {
        this.pendingShow = new CmsAlertDialogBuilder.PendingShow(type);
        if (this.inMainActivity) {
            PopupTask.TaskManager.getInstance().enqueueTask(this);
        } else {
            this.showAt(type, 0, 0, 0);
        }

    }

    /**
     * Same guard as showDialog, but delegates to the controller's positioned show with the given
     * gravity, offsets and margin.
     */
    private boolean showAt(int gravity, int x, int y, int margin) {
        if (this.dialogWrapper != null) {
            this.dialogWrapper.setOnDismissListener(this);
            if (!(this.context instanceof Activity) || !((Activity)this.context).isFinishing()) {
                DialogWrapper dialogWrapper = this.dialogWrapper;
                return dialogWrapper.controller.showAt(dialogWrapper.contentView, gravity, x, y, margin);
            }
        }

        return false;
    }

    /**
     * Creates the dialog if needed and records the type on it as a pending window type.
     */
    public final void setWindowType(int type) {
        if (this.dialogWrapper != null) {
            DialogWrapper dialogWrapper = this.dialogWrapper;
            dialogWrapper.controller.setType(type, dialogWrapper.contentView);
        }

    }

    /** Covers the screen behind the dialog with this colour (the dialog then fills the screen). */
    public final void setMaskColor(int color) {
        if (this.dialogWrapper != null) {
            this.dialogWrapper.controller.setMaskColor(color);
        }
    }

    /**
     * False when there is no wrapper; otherwise asks the controller.
     */
    public final boolean isShowing() {
        return this.dialogWrapper == null ? false : this.dialogWrapper.controller.isShowing();
    }

    /**
     * When queued, the manager cancels the task; otherwise the dialog is dismissed straight away
     * through onHide.
     */
    public void dismiss() {
        if (this.inMainActivity) {
            PopupTask.TaskManager.getInstance().cancelTask(this);
        } else {
            this.onHide();
        }

    }

    public final CmsAlertDialogBuilder setWhiteBackground() {
        this.mainLayout.setBackgroundResource(R.drawable.dialog_bg_white);
        return this;
    }

    /**
     * The controller only stores the listener and copies it onto the dialog at the next show, so
     * set it before showing. Unlike its siblings, this method does not check dialogWrapper for
     * null.
     */
    public final CmsAlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        this.dialogWrapper.controller.setOnKeyListener(listener);
        return this;
    }

    public final CmsAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (this.dialogWrapper != null) {
            this.dialogWrapper.controller.setOnCancelListener(listener);
        }

        return this;
    }

    public final CmsAlertDialogBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
        if (this.dialogWrapper != null) {
            this.dialogWrapper.controller.setOnShowListener(listener);
        }

        return this;
    }

    public final void hideTitleSpace() {
        if (this.titleSpace != null) {
            this.titleSpace.setVisibility(View.GONE);
        }

    }

    /**
     * Runs the queued show and picks the path by pendingShow. If showing fails, the task is
     * released back to the manager at once.
     */
    @Override
    public final void onShow() {
        if (this.pendingShow == null) {
            if (!this.showDialog()) {
                PopupTask.TaskManager.getInstance().releaseTask(this);
            }
        } else if (!this.showAt(this.pendingShow.type, this.pendingShow.x, this.pendingShow.y, this.pendingShow.z)) {
            PopupTask.TaskManager.getInstance().releaseTask(this);
        }

    }

    @Override
    public final void onHide() {
        if (this.dialogWrapper != null) {
            this.dialogWrapper.dismiss();
        }

    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * The external listener fires at most once because it is cleared after use; the task is
     * released on every dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
            this.dismissListener = null;
        }

        PopupTask.TaskManager.getInstance().releaseTask(this);
    }


}
