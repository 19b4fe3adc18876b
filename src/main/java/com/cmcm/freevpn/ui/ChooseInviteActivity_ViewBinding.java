/*
 * Binds ChooseInviteActivity's four view fields from a source view and sends clicks on the close
 * view to target.onClick through a debouncing listener. unbind nulls those fields, detaches the
 * listener and refuses a second call. The constructor must run before the activity uses any bound
 * field.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class ChooseInviteActivity_ViewBinding implements Unbinder{
    private ChooseInviteActivity target;

    private View closeView;

    public ChooseInviteActivity_ViewBinding(final ChooseInviteActivity target, final View source) {
        this.target = target;
        View view;
        // findRequiredView throws when the id is missing; the string names the field in that
        // error.
        target.headerLayout = Utils.findRequiredView(source, R.id.choose_invite_header_layout, "field 'headerLayout'");
        view = Utils.findRequiredView(source, R.id.choose_invite_header_close, "field 'closeView' and method 'onClick'");
        target.closeView = view;
        closeView = view;
        // The debouncing listener ignores a repeat click while an earlier one is still being
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(final View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.inviteTitle = Utils.findRequiredViewAsType(source, R.id.choose_invite_title_main_txt, "field 'inviteTitle'", TextView.class);
        target.inviteCode = Utils.findRequiredViewAsType(source, R.id.choose_invite_code_txt, "field 'inviteCode'", TextView.class);
    }

    @Override
    public void unbind() {
        final ChooseInviteActivity target = this.target;
        // The target is cleared on the first unbind, so a second call throws instead of nulling
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerLayout = null;
        target.closeView = null;
        target.inviteTitle = null;
        target.inviteCode = null;

        // Detaching the listener drops its reference to the activity held through the close view.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
