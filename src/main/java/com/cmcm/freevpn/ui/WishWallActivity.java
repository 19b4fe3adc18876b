/*
 * Shows a list of wishes fetched through WishDataManager in a RecyclerView, with a loading
 * overlay, a network state bar and an error prompt layered over it. onCreate sets up the list,
 * registers for EventBus events and starts the first fetch through loadWishes. Results arrive in a
 * WishSubscriber, which fills the adapter or shows the retry prompt, and hides the loading overlay
 * when the stream completes or fails. One subscriber instance is reused by the retry button and by
 * StateFlags events. Every view change goes through runOnUiThread so the observer callbacks can
 * call these helpers from any thread.
 */
package com.cmcm.freevpn.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.data.StateFlags;
import com.cmcm.freevpn.report.action.ActionReporter;
import com.cmcm.freevpn.ui.view.ErrorPromptConfig;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarHelper;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.NetworkUtils;
import com.cmcm.freevpn.wishwall.WishDataManager;
import com.cmcm.freevpn.wishwall.WishListAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import de.greenrobot.event.EventBus;
import io.reactivex.observers.DisposableObserver;

public class WishWallActivity extends BaseAppCompatActivity {

    @BindView(R.id.fa)
    View                mLoadingView;
    @BindView(R.id.ez)
    RecyclerView        mRecyclerView;
    @BindView(R.id.fb)
    VPNLoadingView      mLoadingProgressView;
    @BindView(R.id.il)
    ErrorPromptView     mErrorPromptView;
    @BindView(R.id.ex)
    NetworkStateView    mNetworkStateView;
    @BindView(R.id.ea)
    View                mActionBarLayout;

    /**
     * Package-private so WishSubscriber can reach the adapter's items through the activity it
     * holds.
     */
    WishListAdapter         wishListAdapter;
    /**
     * Created once in onCreate and then reused by every later fetch, including retries and
     * event-driven reloads.
     */
    private WishSubscriber  wishSubscriber;


    /**
     * Server-failure prompt whose tap clears the prompt and refetches with the same subscriber.
     */
    ErrorPromptConfig.ServerFailPrompt     retryPrompt     = new ErrorPromptConfig.ServerFailPrompt(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorPrompt();
                    loadWishes(wishSubscriber);
                }
            });

    /**
     * Static and holding the activity only through a WeakReference, so a pending fetch does not
     * keep a finished activity reachable; each callback does nothing once the reference is
     * cleared.
     */
    private static final class WishSubscriber extends DisposableObserver<List> {
        private WeakReference<WishWallActivity> activityRef;

        WishSubscriber(WishWallActivity activity) {
            activityRef = new WeakReference<WishWallActivity>(activity);
        }

        @Override
        public void onComplete() {
            WishWallActivity activity = activityRef.get();
            if (activity != null) {
                activity.hideLoading();
            }
        }

        @Override
        public void onError(Throwable e) {
            WishWallActivity activity = activityRef.get();
            if (activity != null) {
                activity.hideLoading();
                // The loading overlay is hidden before the retry prompt is shown, so the prompt is
                // not left under a spinner.
                activity.showErrorPrompt(activity.retryPrompt);
            }
        }

        @Override
        public void onNext(final List wishes) {
            final WishWallActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder("wish count: ").append(wishes.size());
                        DebugLog.log();
                        // An empty result is handled like a failure and shows the retry prompt
                        // instead of an empty list.
                        if (wishes.isEmpty()) {
                            activity.showErrorPrompt(activity.retryPrompt);
                        } else {
                            WishListAdapter adapter = activity.wishListAdapter;
                            // Items are replaced wholesale and the whole list is redrawn; the
                            // report below is sent only after a non-empty load.
                            adapter.items.clear();
                            adapter.items.addAll(wishes);
                            adapter.notifyDataSetChanged();
                            new ActionReporter(1, "", "").report();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        ButterKnife.bind(this);

        TitleBarHelper.create((TitleBar) findViewById(R.id.dz))
                .setBackground(getResources().getColor(R.color.cb))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle(R.string.jt);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        // No item animator, so the full refresh in onNext swaps rows without animating them.
        mRecyclerView.setItemAnimator(null);
        wishListAdapter = new WishListAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(wishListAdapter);

        // Paired with the unregister in onDestroy; StateFlags events are delivered to
        // onEventMainThread.
        EventBus.getDefault().register(this);

        if(wishSubscriber == null) {
            wishSubscriber = new WishSubscriber(this);
        }
        loadWishes(wishSubscriber);
    }

    @Override
    public final int[] getFitsSystemWindowsViewIds() {
        return new int[] {
            R.id.dy
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity is checked again on every return to the foreground, not just at creation.
        boolean connected = NetworkUtils.isNetworkConnected(WishWallActivity.this);
        mNetworkStateView.show(this,connected);
        if (!connected) {
            // Shown only if no other prompt is already visible, because showErrorPrompt skips a
            // visible prompt.
            showErrorPrompt(new ErrorPromptConfig.NoInternetPrompt(null));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
        mNetworkStateView.hide(this);
        WishDataManager.getInstance().setActive(false);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no StateFlags event reaches the activity while it is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (wishListAdapter != null) {
            WishListAdapter adapter = wishListAdapter;
            // The adapter's dialog is dismissed so it does not outlive the activity's window.
            if (adapter.dialog != null) {
                adapter.dialog.dismiss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Guards against calling finish a second time while the activity is already closing.
            if (!isFinishing()) {
                finish();
            }
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    public void onEventMainThread(StateFlags event) {
        // Reloads only when the flag is visible and a connection exists; in every other case the
        // no-internet prompt is shown.
        if (event.visible && NetworkUtils.isNetworkConnected(this)) {
            hideErrorPrompt();
            loadWishes(wishSubscriber);
        } else {
            // The prompt is hidden first because showErrorPrompt leaves an already visible prompt
            // in place, so the no-internet prompt replaces it.
            hideErrorPrompt();
            showErrorPrompt(new ErrorPromptConfig.NoInternetPrompt(null));
        }
    }

    private void loadWishes(WishSubscriber subscriber) {
        // Without an available network nothing happens here: no overlay, no fetch, and whatever
        // prompt is showing stays.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoadingView.setVisibility(View.VISIBLE);
            // Setting a listener, even null, makes the overlay clickable, so taps are swallowed
            // instead of reaching the list underneath.
            mLoadingView.setOnClickListener(null);
            mLoadingProgressView.start();
            WishDataManager.getInstance().fetchWishes(subscriber, true);
        }
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressView.stop();
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    private void showErrorPrompt(final ErrorPromptConfig prompt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one prompt is shown at a time: if one is already visible, the new
                // configuration is ignored.
                if (mErrorPromptView != null
                    && mErrorPromptView.getVisibility() != View.VISIBLE) {
                    // Brought to the front so it draws above the list and the loading overlay.
                    mErrorPromptView.bringToFront();
                    prompt.apply(mErrorPromptView);
                    mErrorPromptView.setVisibility(View.VISIBLE);
                    mErrorPromptView.setClickable(true);
                    // As with the loading overlay, this makes the prompt consume taps without
                    // acting on them.
                    mErrorPromptView.setOnClickListener(null);
                }
            }
        });
    }

    private void hideErrorPrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mErrorPromptView != null) {
                    mErrorPromptView.setVisibility(View.GONE);
                    mErrorPromptView.setClickable(false);
                }
            }
        });
    }
}
