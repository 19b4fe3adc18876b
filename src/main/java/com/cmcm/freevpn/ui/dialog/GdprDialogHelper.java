/*
 * Wraps a DialogWrapper built from the GDPR layout and fills its terms text from an HTML string
 * resource with tappable, recolored links. The buttons and the dialog are public so callers can
 * attach handlers and show it. dismiss() does nothing when the dialog is null.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.DialogWrapper;
import com.cmcm.freevpn.util.ViewUtils;

public final class GdprDialogHelper {
    public Context context;
    public DialogWrapper dialog = null;
    private TextView contentText;
    public View negativeButton;
    private View scrollableSubtitle;
    public View positiveButton;

    public GdprDialogHelper(Context context) {
        this.context = context;
        dialog = new DialogWrapper(this.context, R.layout.gdpr_dialog);
        // Touches outside the dialog are ignored, so only the buttons can close it.
        dialog.setCanceledOnTouchOutside(false);
        View dialogContent = dialog.contentView;
        scrollableSubtitle = dialogContent.findViewById(R.id.layout_scrollable_subtitle);
        contentText = (TextView) dialogContent.findViewById(R.id.tv_content);
        positiveButton = dialogContent.findViewById(R.id.btn_positive);
        negativeButton = dialogContent.findViewById(R.id.btn_negative);
        // The resource string is parsed as HTML so its links become spans.
        contentText.setText((Spannable) Html.fromHtml(FreeVPNApplication.getInstance().getResources().getString(R.string.gdpr_terms_agreement_content)));
        // LinkMovementMethod makes those link spans respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Recolors the links to the given hex green after they are set.
        ViewUtils.recolorLinks(contentText, Color.parseColor("#00b28a"));
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
