/*
 * Inflates a layout resource into contentView and hands showing, dismissing and listener setup to
 * a DialogController; the public constructor always installs DefaultDialogController. That
 * controller lazily creates a single WindowDialog, and whichever call creates it first fixes its
 * style and content view. Listeners, cancel flags and the mask colour wait in controller fields
 * and are copied onto the dialog on each show. For a non-Activity context, show also picks a
 * window type from device checks and the overlay permission before showing.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.CachedDeviceFlags;
import com.cmcm.freevpn.util.DeviceCheckUtil;
import com.cmcm.freevpn.util.SystemCheck;

public class DialogWrapper implements DialogInterface {
    private static final String TAG = DialogWrapper.class.getSimpleName();
    public DialogController controller;
    public View contentView = null;
    protected Context context;

    /**
     * Keeps dialog settings in fields until a show call creates or reuses the WindowDialog and
     * applies them.
     */
    public static final class DefaultDialogController implements DialogController {
        private WindowDialog dialog = null;
        /**
         * -1 means unset; any other value overrides the type chosen in show and is also applied in
         * showAt.
         */
        private int windowType = -1;
        /**
         * Starts true; setNotCancelable turns it off, and no method turns it back on.
         */
        private boolean cancelable = true;
        private OnShowListener showListener;
        private OnDismissListener dismissListener;
        private OnCancelListener cancelListener;
        /**
         * Defaults to false and replaces the hard-coded false each show sets first.
         */
        private boolean canceledOnTouchOutside;
        private OnKeyListener keyListener;
        private Context context;
        /** Null means no mask: the dialog keeps its own width and window background. */
        private Integer maskColor = null;

        public DefaultDialogController(Context context) {
            this.context = context;
        }

        /**
         * Centered show. Creates the dialog with the AppLockDialog style on first use; later calls
         * reuse it and ignore the contentView argument.
         */
        @Override
        public final boolean show(View contentView) {
            if (this.dialog == null) {
                this.dialog = new WindowDialog(this.context, R.style.AppLockDialog, contentView);
            }
            applyMask();

            this.dialog.setPosition(Gravity.CENTER, 0, 0);
            this.dialog.setCanceledOnTouchOutside(false);
            // Without an activity the dialog needs a window type that can be shown on its own
            if (!(context instanceof Activity)) {
                // Decides whether a raised window type is wanted. With neither flag set, the
                // answer is yes. Otherwise it is the negation of permitted: permitted is true on
                // API 23+ or when SystemCheck supports the device, false on a non-debug build, and
                // otherwise comes from the cached probes below.
                boolean firstClassFlag = CachedDeviceFlags.isFirstFlagSet();
                boolean secondClassFlag = CachedDeviceFlags.isSecondFlagSet();
                boolean shouldShowDialogWithHigherPermissions;
                if (!firstClassFlag && !secondClassFlag) {
                    shouldShowDialogWithHigherPermissions = true;
                } else {
                    boolean permitted;
                    if (Build.VERSION.SDK_INT >= 23) {
                        permitted = true;
                    } else if (SystemCheck.isSupported()) {
                        permitted = true;
                    } else if (!DeviceCheckUtil.isDebugBuild()) {
                        permitted = false;
                    } else {
                        // The probe runs only while the cached value is null; after that the
                        // stored result is reused.
                        if (CachedDeviceFlags.cachedFlagOne == null) {
                            CachedDeviceFlags.cachedFlagOne = DeviceCheckUtil.isRootAvailable()
                                    || DeviceCheckUtil.isLegacyDevice();
                        }
                        permitted = CachedDeviceFlags.cachedFlagOne;

                        // Only the first matching branch runs. The emulator and Huawei probes are
                        // evaluated, and cached inline, only when permitted is true and the
                        // earlier branches did not match.
                        if (permitted && CachedDeviceFlags.isFirstFlagSet()) {
                            permitted = DeviceCheckUtil.isSystemApp();
                        } else if (permitted && CachedDeviceFlags.isSecondFlagSet()) {
                            permitted = DeviceCheckUtil.canDrawOverlays();
                        } else if (permitted && (CachedDeviceFlags.cachedFlagTwo != null
                                ? CachedDeviceFlags.cachedFlagTwo.booleanValue()
                                : (CachedDeviceFlags.cachedFlagTwo = Boolean.valueOf(DeviceCheckUtil.isEmulator())).booleanValue())) {
                            permitted = DeviceCheckUtil.canDrawOverlaysCheck();
                        } else if (permitted && (CachedDeviceFlags.cachedFlagThree != null
                                ? CachedDeviceFlags.cachedFlagThree.booleanValue()
                                : (CachedDeviceFlags.cachedFlagThree = Boolean.valueOf(DeviceCheckUtil.isHuaweiDevice())).booleanValue())) {
                            permitted = DeviceCheckUtil.canDrawOverlaysWithAppOps();
                        }
                    }
                    shouldShowDialogWithHigherPermissions = !permitted;
                }

                // Before API 23 this stays true, so the next test picks TYPE_SYSTEM_ALERT there;
                // from API 23 on it follows the user's overlay setting.
                boolean canDrawOverlays = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    canDrawOverlays = Settings.canDrawOverlays
                            (FreeVPNApplication.getInstance());

                }

                // With overlay permission the dialog becomes TYPE_SYSTEM_ALERT. Without it,
                // TYPE_TOAST is chosen when any of the listed device checks holds; otherwise the
                // window type is left unchanged.
                if ((shouldShowDialogWithHigherPermissions && Build.VERSION.SDK_INT < Build
                        .VERSION_CODES.M)
                        || canDrawOverlays) {

                    this.dialog.setWindowType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                } else if (!DeviceCheckUtil.isRootAvailable()
                        || DeviceCheckUtil.isMiuiDevice() || DeviceCheckUtil.isEmulator()
                        || (DeviceCheckUtil.isLegacyDevice() && !DeviceCheckUtil.hasElevatedAccess())) {

                    this.dialog.setWindowType(WindowManager.LayoutParams.TYPE_TOAST);

                }
            }

            // An explicit windowType wins over the choice made above.
            if (-1 != windowType) {
                dialog.setWindowType(windowType);
            }

            if (dismissListener != null) {
                this.dialog.setOnDismissListener(this.dismissListener);
            }

            if (this.showListener != null) {
                this.dialog.setOnShowListener(this.showListener);
            }

            if (this.cancelListener != null) {
                this.dialog.setOnCancelListener(this.cancelListener);
            }

            if (this.keyListener != null) {
                this.dialog.setOnKeyListener(this.keyListener);
            }

            this.dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            this.dialog.setCancelable(this.cancelable);

            // Exceptions from show are swallowed and reported as false. A finishing Activity is
            // never shown on.
            boolean result = false;
            if (this.dialog != null) {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            this.dialog.show();
                            result = true;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        this.dialog.show();
                        result = true;
                    } catch (Exception e) {
                    }
                }
            }

            return result;

        }

        /**
         * Positioned variant of show. A dialog it creates uses the dialog style, and one already
         * made by show or setType keeps its own. It sets the caller's gravity, offsets and margin,
         * and skips the window-type probing.
         */
        @Override
        public final boolean showAt(View contentView, int gravity, int x, int y, int margin) {
            if (this.dialog == null) {
                this.dialog = new WindowDialog(this.context, R.style.dialog, contentView);
            }
            applyMask();

            // The margin argument is stored as the dialog's marginDp before the position is set.
            this.dialog.marginDp = margin;
            this.dialog.setPosition(gravity, x, y);
            this.dialog.setCanceledOnTouchOutside(false);
            if (-1 != windowType) {
                dialog.setWindowType(windowType);
            }
            if (dismissListener != null) {
                this.dialog.setOnDismissListener(this.dismissListener);
            }

            if (this.showListener != null) {
                this.dialog.setOnShowListener(this.showListener);
            }

            if (this.cancelListener != null) {
                this.dialog.setOnCancelListener(this.cancelListener);
            }

            if (this.keyListener != null) {
                this.dialog.setOnKeyListener(this.keyListener);
            }

            this.dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            this.dialog.setCancelable(this.cancelable);

            boolean result = false;
            if (this.dialog != null) {
                if ((context instanceof Activity) ? (!((Activity) context).isFinishing()) : true) {
                    try {
                        this.dialog.show();
                        result = true;
                    } catch (Exception e) {
                    }
                }
            }

            return result;

        }

        /**
         * Takes effect only after setMaskColor: it switches the dialog to full screen with the
         * mask as background. With no mask, the dialog's own settings are untouched. Both callers
         * create the dialog first.
         */
        private void applyMask() {
            if (maskColor != null) {
                dialog.fullScreen = true;
                dialog.backgroundColor = maskColor;
            }
        }

        @Override
        public final void setMaskColor(int color) {
            this.maskColor = color;
        }

        @Override
        public final boolean isShowing() {
            return this.dialog == null ? false : this.dialog.isShowing();
        }

        @Override
        public final void dismiss2() {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }

        /**
         * Creates the dialog early if needed, so the type can be attached before any show; it is
         * recorded as pending plus a flag rather than stored in windowType.
         */
        @Override
        public final void setType(int type, View contentView) {
            if (this.dialog == null) {
                this.dialog = new WindowDialog(this.context, R.style.AppLockDialog, contentView);
            }

            WindowDialog dialog = this.dialog;
            dialog.pendingWindowType = type;
            dialog.hasPendingWindowType = true;
        }

        @Override
        public final void setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
        }

        @Override
        public final void setOnShowListener(OnShowListener listener) {
            this.showListener = listener;
        }

        @Override
        public final void setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
        }

        @Override
        public final void setOnKeyListener(OnKeyListener listener) {
            this.keyListener = listener;
        }

        @Override
        public final void setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
        }

        @Override
        public final void setNotCancelable() {
            this.cancelable = false;
        }
    }

    /**
     * Always uses the default controller, bound to the same context.
     */
    public DialogWrapper(Context context, int contentRes) {
        this(context, contentRes, new DefaultDialogController(context));
    }

    private DialogWrapper(Context context, int contentRes, DialogController controller) {
        this.context = context;
        this.controller = controller;

        // The layout is inflated without a parent. On InflateException, contentView stays null.
        try {
            this.contentView = LayoutInflater.from(this.context).inflate(contentRes, null);
        } catch (InflateException e) {
        }
    }

    public final boolean showContent() {
        return this.controller.show(this.contentView);

    }

    /**
     * Dismisses only a showing dialog, whereas dismiss always forwards to the controller.
     */
    @Override
    public void cancel() {
        if (this.controller.isShowing()) {
            this.controller.dismiss2();
        }

    }

    @Override
    public void dismiss() {
        this.controller.dismiss2();
    }

    public final void setOnDismissListener(OnDismissListener listener) {
        this.controller.setOnDismissListener(listener);
    }

    public final void setCanceledOnTouchOutside(boolean cancel) {
        this.controller.setCanceledOnTouchOutside(cancel);
    }

    public interface DialogController {
        boolean showAt(View contentView, int gravity, int x, int y, int margin);

        boolean show(View contentView);

        boolean isShowing();

        void dismiss2();

        void setType(int type, View contentView);

        void setOnCancelListener(OnCancelListener listener);

        void setOnShowListener(OnShowListener listener);

        void setOnDismissListener(OnDismissListener listener);

        void setOnKeyListener(OnKeyListener listener);

        void setCanceledOnTouchOutside(boolean cancel);

        void setNotCancelable();

        void setMaskColor(int color);
    }
}
