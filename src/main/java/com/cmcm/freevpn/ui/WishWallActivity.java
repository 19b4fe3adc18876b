package com.cmcm.freevpn.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.event.NetworkStateEvent;
import com.cmcm.freevpn.report.action.ActionReporter;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.PromptState;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.NetworkUtils;
import com.cmcm.freevpn.wishwall.WishDataManager;
import com.cmcm.freevpn.wishwall.WishListAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Wish list screen. Wishes are fetched once in onCreate, and fetched again when the retry prompt
 * is tapped or a network event reports a connection.
 */
public class WishWallActivity extends BaseAppCompatActivity {

    @Bind(R.id.fa)
    View                mLoadingView;
    @Bind(R.id.ez)
    RecyclerView        mRecyclerView;
    @Bind(R.id.fb)
    VPNLoadingView      mLoadingProgressView;
    @Bind(R.id.il)
    ErrorPromptView     mErrorPromptView;
    @Bind(R.id.ex)
    NetworkStateView    mNetworkStateView;
    @Bind(R.id.ea)
    View                mActionBarLayout;

    /**
     * Its items list is replaced as a whole in WishSubscriber.onNext, never merged.
     */
    WishListAdapter         wishListAdapter;
    private WishSubscriber  wishSubscriber;


    /**
     * Hides the prompt before reloading with the same subscriber. This works because
     * showErrorPrompt does nothing while a prompt is already visible.
     */
    PromptState.RetryPromptState     retryPrompt     = new PromptState.RetryPromptState(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorPrompt();
                    loadWishes(wishSubscriber);
                }
            });

    /**
     * Static and holding only a weak reference, so a pending fetch does not keep a finished
     * activity alive. Every callback does nothing once the activity has been collected.
     */
    private static final class WishSubscriber extends rx.Subscriber<List> {
        private WeakReference<WishWallActivity> activityRef;

        WishSubscriber(WishWallActivity activity) {
            activityRef = new WeakReference<WishWallActivity>(activity);
        }

        @Override
        public void onCompleted() {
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
                activity.showErrorPrompt(activity.retryPrompt);
            }
        }

        @Override
        public void onNext(final List wishes) {
            final WishWallActivity activity = activityRef.get();
            if (activity != null) {
                // Adapter contents and views are changed only on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder("wish count: ").append(wishes.size());
                        DebugLog.log();
                        // An empty result is handled like a failure: the retry prompt is shown and
                        // the current items stay.
                        if (wishes.isEmpty()) {
                            activity.showErrorPrompt(activity.retryPrompt);
                        } else {
                            WishListAdapter adapter = activity.wishListAdapter;
                            // Clear then addAll, so a reload replaces the list instead of
                            // appending to it.
                            adapter.items.clear();
                            adapter.items.addAll(wishes);
                            adapter.observable.notifyChanged();
                            // Reported only for a non-empty result.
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

        TitleBarBuilder.from((TitleBar) findViewById(R.id.dz))
                .setBackgroundColor(getResources().getColor(R.color.cb))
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
        // With no item animator, replacing the whole list does not play change animations.
        mRecyclerView.setItemAnimator(null);
        wishListAdapter = new WishListAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(wishListAdapter);

        de.a.a.c_2.a().a(this, false);

        // One subscriber per activity instance; retries and network events reuse it.
        if(wishSubscriber == null) {
            wishSubscriber = new WishSubscriber(this);
        }
        loadWishes(wishSubscriber);
    }

    @Override
    public final int[] getIgnoredViewIds() {
        return new int[] {
            R.id.dy
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean connected = NetworkUtils.isNetworkConnected(WishWallActivity.this);
        mNetworkStateView.updateNetworkState(this,connected);
        if (!connected) {
            showErrorPrompt(new PromptState.NoNetworkPromptState(null));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
        mNetworkStateView.unregisterNetworkListener(this);
        WishDataManager.getInstance().setActive(false);
    }

    @Override
    protected void onDestroy() {
        de.a.a.c_2.a().a(this);
        super.onDestroy();
        if (wishListAdapter != null) {
            WishListAdapter adapter = wishListAdapter;
            if (adapter.controller != null) {
                adapter.controller.release();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Guarded so repeated taps do not call finish() twice.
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

    /**
     * A reload needs both the event and a fresh check to report a connection. The prompt is hidden
     * first in both branches, because showErrorPrompt ignores calls while a prompt is visible.
     */
    public void onEventMainThread(NetworkStateEvent event) {
        if (event.connected && NetworkUtils.isNetworkConnected(this)) {
            hideErrorPrompt();
            loadWishes(wishSubscriber);
        } else {
            hideErrorPrompt();
            showErrorPrompt(new PromptState.NoNetworkPromptState(null));
        }
    }

    /**
     * Without a network this does nothing at all: no spinner and no subscriber callback. Callers
     * must show a prompt themselves.
     */
    private void loadWishes(WishSubscriber subscriber) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            mLoadingView.setVisibility(View.VISIBLE);
            // Even a null listener marks the overlay clickable, so touches do not reach the list
            // beneath it while loading.
            mLoadingView.setOnClickListener(null);
            mLoadingProgressView.start();
            WishDataManager.getInstance().fetchWishes(subscriber, true);
        }
    }

    private void hideLoading() {
        mLoadingProgressView.stop();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Posted to the UI thread because subscriber callbacks call it. The first visible prompt wins
     * until hideErrorPrompt runs.
     */
    private void showErrorPrompt(final PromptState prompt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mErrorPromptView != null
                    && mErrorPromptView.getVisibility() != View.VISIBLE) {
                    // Keeps the prompt above the list and the loading overlay.
                    mErrorPromptView.bringToFront();
                    prompt.show(mErrorPromptView);
                    mErrorPromptView.setVisibility(View.VISIBLE);
                    mErrorPromptView.setClickable(true);
                    mErrorPromptView.setOnClickListener(null);
                }
            }
        });
    }

    private void hideErrorPrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers calls that arrive after the views were unbound.
                if (mErrorPromptView != null) {
                    mErrorPromptView.setVisibility(View.GONE);
                    mErrorPromptView.setClickable(false);
                }
            }
        });
    }
}
