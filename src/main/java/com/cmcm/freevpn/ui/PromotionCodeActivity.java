/*
 * Lets the user type a code and apply it to gain quota. Apply sends the text to the cloud
 * service's registerGain on the io scheduler and hands success and error to GainDialogController
 * consumers on the main thread. A loading overlay is driven by LabelValue events on the default
 * EventBus, registered in onCreate and unregistered in onDestroy; this activity posts the show
 * event itself when a request starts. While the overlay is up, back presses are ignored, and
 * StateFlags events enable or disable Apply according to network connectivity.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.data.StateFlags;
import com.cmcm.freevpn.report2.MenuEvent;
import com.cmcm.freevpn.ui.view.ErrorPromptConfig;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarHelper;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.GainDialogController;
import com.cmcm.freevpn.util.NetworkUtil;

import de.greenrobot.event.EventBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PromotionCodeActivity extends BaseAppCompatActivity {
  private Context context;
  @BindView(R.id.edit_text)
  EditText mEditTextView;
  @BindView(R.id.btn_apply)
  TextView mBtnApplyView;
  @BindView(R.id.cancel_btn_layout)
  View mCancelBtnView;
  private NetworkStateView networkStateView;
  @BindView(R.id.loading_main)
  protected View mLoadingMain;
  @BindView(R.id.loading_circle)
  protected VPNLoadingView mLoadingCircle;
  ErrorPromptView errorPromptView;

  /**
   * True between showLoading and hideLoading; together with a visible overlay it makes
   * onBackPressed ignore the back key.
   */
  private boolean loading = false;

  /**
   * Receives the outcome of each registerGain request through its Success and Error consumers.
   */
  private GainDialogController promotionPresenter;

  @Override protected void onCreate(Bundle savedInstanceState) {

    context = this;

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_promotion_code);

    ButterKnife.bind(this);

    TitleBarHelper
        .create((TitleBar) findViewById(R.id.titleBar))
        .setBackground(getResources().getColor(R.color.gen_primary_color))
        .setBackListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            hideKeyboard(PromotionCodeActivity.this);
            //go back after the keyboard has disappeared
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                onBackPressed();
              }
            }, 100);
          }
        })
        .setTitle(R.string.vpn_invite_friends_code);

    errorPromptView = (ErrorPromptView) findViewById(R.id.change_date_view);
    // Sets up the system-time prompt, which onEvent makes visible when the date-invalid event
    // arrives.
    new ErrorPromptConfig.SystemTimePrompt().apply(errorPromptView);

    networkStateView = (NetworkStateView) findViewById(R.id.network_state_view2);
    // Registered after the views are bound, because the event handlers touch mLoadingMain, the
    // prompt and the Apply button.
    EventBus.getDefault().register(this);

    promotionPresenter = new GainDialogController(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    hideKeyboard(this);
    networkStateView.hide(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    networkStateView.show(this, NetworkUtil.isNetworkConnected(this));

    // The keyboard is requested 100 ms after resuming, and only if the activity is not finishing
    // by then.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing()) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(mEditTextView, InputMethodManager.SHOW_IMPLICIT);
        }
      }
    }, 100);
  }

  @Override
  public void onBackPressed() {
    if (isFinishing()) {
      return;
    }

    // A visible overlay with loading set means a request is in flight, so back is swallowed.
    if (loading && mLoadingMain != null && mLoadingMain.getVisibility() == View.VISIBLE) {
      return;
    }

    try {
      super.onBackPressed();
    } catch (Exception e) {
      // ignore
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public final int[] getFitsSystemWindowsViewIds() {
    return new int[]{
        R.id.root_layout,
    };
  }

  @OnClick({ R.id.cancel_btn_layout, R.id.btn_apply })
  public void onClick(View v) {
    if (mCancelBtnView != null && mCancelBtnView.getId() == v.getId()) {
      mEditTextView.setText("");
    } else if (mBtnApplyView != null && mBtnApplyView.getId() == v.getId()) {
      String s = mEditTextView.getText().toString();

      hideKeyboard(this);
      // An empty code is neither reported nor sent, but the keyboard is still hidden.
      if (!TextUtils.isEmpty(s)) {
        new MenuEvent((byte) 11).send();
      }

      GainDialogController presenter = promotionPresenter;
      if (!TextUtils.isEmpty(s)) {
        // The overlay is started through EventBus, whose onEvent handler calls showLoading. Hiding
        // it depends on a later event_dismiss_loading_anim.
        EventBus.getDefault().post(new LabelValue("event_show_loading_anim"));
        VpnCloudService.getInstance()
            .registerGain(s)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new GainDialogController.SuccessConsumer(presenter), new GainDialogController.ErrorConsumer(presenter));
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        if (!isFinishing()) {
          finish();
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Under greenrobot EventBus naming, onEvent runs on the posting thread, so the date-invalid
   * branch moves to the UI thread. The loading branches call showLoading and hideLoading directly.
   */
  public void onEvent(LabelValue value) {
    if (value.text.equals("event_show_loading_anim")) {
      showLoading();
    } else if (value.text.equals("event_dismiss_loading_anim")) {
      hideLoading();
    } else if (value.text.equals("event_show_date_invalid_screen")) {
      // show date invalid view
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (errorPromptView != null) {
            errorPromptView.bringToFront();
            errorPromptView.setVisibility(View.VISIBLE);
            errorPromptView.setClickable(true);
            // Clickable with no listener, so the prompt consumes taps instead of letting them
            // reach the views beneath it.
            errorPromptView.setOnClickListener(null);
          }
        }
      });
    }
  }

  /**
   * Runs on the main thread. The StateFlags content is ignored; only current connectivity decides
   * whether Apply is enabled.
   */
  public void onEventMainThread(StateFlags stateFlags) {
    if (NetworkUtil.isNetworkConnected(this)) {
      mBtnApplyView.setEnabled(true);
    } else {
      mBtnApplyView.setEnabled(false);
    }
  }

  /**
   * Starts the animation only when the overlay is not already visible, so repeated show events do
   * not restart it; the loading flag is set either way.
   */
  synchronized private void showLoading() {
    if (mLoadingMain != null && mLoadingMain.getVisibility() != View.VISIBLE) {
      mLoadingCircle.start();
      mLoadingMain.setVisibility(View.VISIBLE);
      mLoadingMain.setOnClickListener(null);
    }
    loading = true;
  }

  /**
   * Hides with INVISIBLE rather than GONE, and clears the flag even when the overlay was already
   * hidden.
   */
  synchronized private void hideLoading() {
    if (mLoadingMain != null && mLoadingMain.getVisibility() != View.INVISIBLE) {
      mLoadingCircle.stop();
      mLoadingMain.setVisibility(View.INVISIBLE);
    }
    loading = false;
  }

  /**
   * Works for any activity. When nothing has focus, a new View that is not attached to a window
   * supplies the token for the hide call.
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    //Find the currently focused view, so we can grab the correct window token from it.
    View view = activity.getCurrentFocus();
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      view = new View(activity);
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }
}
