package com.cmcm.freevpn;

import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.view.ErrorPromptConfig;

final class MainActivityPagerSlidingTab$4 implements c.b.d.e_2 {
    final MainActivityPagerSlidingTab tab;

    MainActivityPagerSlidingTab$4(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        // Only HTTP-kind RetrofitExceptions whose body parses as a CloudError are acted on. Other
        // errors and null bodies are ignored.
        Throwable th = (Throwable) obj;
        if (th instanceof RetrofitException) {
            RetrofitException retrofitException = (RetrofitException) th;
            if (retrofitException.getKind() == RetrofitException.Kind.HTTP) {
                CloudError cloudError = retrofitException.getErrorBodyAs(CloudError.class);
                if (cloudError != null) {
                    // Detail code 3 shows the system-time prompt. Codes 120, 121 and 122 clear the
                    // stored referrer content, and any other code does nothing.
                    if (cloudError.getDetailError().getCode().intValue() == 3) {
                        MainActivityPagerSlidingTab.access$3500(this.tab, new ErrorPromptConfig.SystemTimePrompt());
                    } else if (cloudError.getDetailError().getCode().intValue() == 120 || cloudError.getDetailError().getCode().intValue() == 122) {
                        PrefHelper.getInstance().writeValue("INSTALL_REFERRER_UTM_CONTENT", "");
                    } else if (cloudError.getDetailError().getCode().intValue() == 121) {
                        PrefHelper.getInstance().writeValue("INSTALL_REFERRER_UTM_CONTENT", "");
                    }
                }
            }
        }
    }
}
