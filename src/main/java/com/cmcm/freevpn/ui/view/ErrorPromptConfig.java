/*
 * Prompt presets, each of which fills an ErrorPromptView with a hint text, a button label, a
 * button visibility and a click action through its chained setters. A caller picks a preset and
 * calls apply(view).
 */
package com.cmcm.freevpn.ui.view;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.cmcm.freevpn.R;

public abstract class ErrorPromptConfig {
    public abstract void apply(ErrorPromptView view);

    public static final class SystemTimePrompt extends ErrorPromptConfig {
        @Override public final void apply(final ErrorPromptView prompt) {
            // Visibility 0 is View.VISIBLE. The click opens the system date settings and then sets
            // the prompt to GONE.
            prompt.setHintText(R.string.vpn_error_system_time_incorrect)
                    .setButtonVisibility(0)
                    .setButtonText(R.string.vpn_check)
                    .setButtonClickListener(new View.OnClickListener() {
                        @Override public final void onClick(final View v) {
                            final Intent i = new Intent(Settings.ACTION_DATE_SETTINGS);
                            prompt.getContext().startActivity(i);

                            prompt.setVisibility(View.GONE);
                            return;
                        }
                    });
        }
    }

    public static final class NoInternetPrompt extends ErrorPromptConfig {
        private View.OnClickListener listener;

        public NoInternetPrompt(final View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override public final void apply(final ErrorPromptView view) {
            view.setHintText(R.string.vpn_no_internet_dialog_subtitle)
                    .setButtonVisibility(listener != null ? 0 : View.GONE)
                    .setButtonText(R.string.vpn_check)
                    .setButtonClickListener(listener);
        }
    }

    public static final class ServerFailPrompt extends ErrorPromptConfig {
        private View.OnClickListener listener;

        public ServerFailPrompt(final View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override public final void apply(final ErrorPromptView view) {
            // Unlike the no-internet preset, the retry button is made visible even when the
            // listener is null.
            view.setHintText(R.string.vpn_invite_friends_server_fail_dialog_subtitle)
                    .setButtonVisibility(View.VISIBLE)
                    .setButtonText(R.string.vpn_mainpage_button_retry)
                    .setButtonClickListener(listener);
        }
    }
}
