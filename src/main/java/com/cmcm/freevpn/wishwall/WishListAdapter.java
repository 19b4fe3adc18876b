/*
 * Feeds a RecyclerView with a wish wall: a header row, one row per entry in items, and a footer
 * row that exists only when items is non-empty. Rows map to list entries through getItem, which
 * subtracts the header slot. The header shows the total quota and a count from WishDataManager.
 * Wish rows show progress and a vote button that spends points through voteItem and runs point,
 * button and colour animations. Update rows open the store, and the footer opens FeedbackActivity.
 * Tapping an item row opens a VoteDialog kept in the shared dialog field, and closing it redraws
 * the whole list.
 */
package com.cmcm.freevpn.wishwall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.feedback.FeedbackActivity;
import com.cmcm.freevpn.report.action.ActionReporter;
import com.cmcm.freevpn.toast.AppToast;
import com.cmcm.freevpn.ui.dialog.VoteDialog;
import com.cmcm.freevpn.ui.listener.VoteDialogListener;
import com.cmcm.freevpn.ui.view.AnimationTextView;
import com.cmcm.freevpn.ui.view.UsePointView;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.MarketUtils;
import com.cmcm.freevpn.util.ViewUtils;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.observers.DisposableObserver;

/**
 * Row view types are 0 for the header, 1 for a wish item, 2 for an update-app item and 3 for the
 * footer.
 */
public final class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Smallest visible filled width for a non-empty progress bar, 10 dp converted to pixels once
     * when the class is initialised, so the application instance must already exist by then.
     */
    private static final int minProgressPx = DensityUtils.dpToPx(FreeVPNApplication.getInstance(), 10.0F);
    Activity activity;
    private RecyclerView recyclerView;
    /**
     * Position 0 is the header, so entry i appears at adapter position i + 1.
     */
    public List<WishItem> items = new ArrayList<>();
    /**
     * Shared by every row so that a second tap cannot open another dialog while one is showing.
     */
    public VoteDialog dialog;
    /**
     * startHsv and hsvDelta are set once here and read by every progress colour animation started
     * in voteItem.
     */
    float[] startHsv = new float[3];
    float[] hsvDelta = new float[3];

    public WishListAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The start and end colours are converted to HSV so that the animation can blend each
        // component linearly.
        Color.colorToHSV(ContextCompat.getColor(activity, R.color.f6), startHsv);
        float[] endHsv = new float[3];
        Color.colorToHSV(ContextCompat.getColor(activity, R.color.er), endHsv);
        // Each delta is end minus start per component, so start + delta * f reaches the end colour
        // at f = 1.
        for (int i = 0; i < 3; i++) {
            hsvDelta[i] = endHsv[i] - startHsv[i];
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header, the items and, if there are any items, a footer; with 3 items that is
        // 5 rows (header 0, items 1 to 3, footer 4), and with none it is just the header.
        return items.size() + 1 + (items.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first, so with an empty list position 0, which is also the last
        // position, is still treated as the header.
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 3;
        }
        WishItem item = getItem(position);
        if (item != null) {
            // An item becomes the update-app layout only when its type is 2 and its minVersion is
            // above 10301002; every other item uses the normal wish layout.
            boolean updateAppItem = (2 == item.type && 10301002 < item.minVersion);
            return updateAppItem ? 2 : 1;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                View view = activity.getLayoutInflater().inflate(R.layout.wish_wall_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case 2: {
                View view = activity.getLayoutInflater().inflate(R.layout.en, parent, false);
                final UpdateAppItemViewHolder holder = new UpdateAppItemViewHolder(view);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The position is read at click time rather than at bind time, so the
                        // lookup stays correct after rows move.
                        final int adapterPosition = holder.getAdapterPosition();
                        final WishItem item = getItem(adapterPosition);
                        if (item != null) {
                            // A new dialog is created only when none exists or the previous one
                            // has been closed.
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = new VoteDialog(activity, item, new VoteDialogListener() {
                                    @Override
                                    public final void onVote(WishItem wishItem) {
                                        WishDataManager.getInstance().vote(wishItem);
                                    }

                                    @Override
                                    public final void onDismiss() {
                                        DebugLog.logState();
                                        // Redrawing the whole list makes any vote cast in the
                                        // dialog show in the item rows and in the header total.
                                        WishListAdapter.this.notifyDataSetChanged();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                });
                return holder;
            }
            case 1: {
                View view = activity.getLayoutInflater().inflate(R.layout.el, parent, false);
                final WishItemViewHolder holder = new WishItemViewHolder(view);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        final int adapterPosition = holder.getAdapterPosition();
                        final WishItem item = getItem(adapterPosition);
                        if (item != null) {
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = new VoteDialog(activity, item, new VoteDialogListener() {
                                    @Override
                                    public final void onVote(WishItem wishItem) {
                                        WishDataManager.getInstance().vote(wishItem);
                                    }

                                    @Override
                                    public final void onDismiss() {
                                        DebugLog.logState();
                                        WishListAdapter.this.notifyDataSetChanged();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                });
                return holder;
            }
            case 3: {
                View view = activity.getLayoutInflater().inflate(R.layout.em, parent, false);
                return new FooterViewHolder(view);
            }
            default: {
                // Any other type, including the -1 from getItemViewType, is treated as a
                // programming error.
                throw new RuntimeException("no matched view type: " + viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            // Formats with grouping separators in a fixed locale, so 12345 becomes "12,345" on
            // every device.
            holder.mTotalPointTextView.setText(String.format(Locale.ENGLISH, "%,d", AccountPlanManager.getInstance().getTotalQuota()));
            DisposableObserver<Integer> subscriber = new DisposableObserver<Integer>() {
                @Override
                public final void onComplete() {
                }

                @Override
                public final void onError(Throwable e) {
                }

                @Override
                public final void onNext(final Integer count) {
                    // The text is always set on the UI thread, whichever thread calls onNext; when
                    // already on it, runOnUiThread runs the action at once.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            holder.mPointPerInvestmentTextView.setText(activity.getResources().getString(R.string.k1, String.valueOf(count)));
                        }
                    });
                }
            };
            WishDataManager manager = WishDataManager.getInstance();
            // A positive cached count is delivered at once; a count of zero or less triggers a
            // load that reports back through CountCallback.
            if (manager.count.get() > 0) {
                subscriber.onNext(Integer.valueOf(manager.count.get()));
                subscriber.onComplete();
            } else {
                manager.load(manager.new CountCallback(subscriber), false);
            }
        } else if (viewHolder instanceof WishItemViewHolder) {
            final WishItemViewHolder holder = (WishItemViewHolder) viewHolder;
            final WishItem item = getItem(position);
            if (item != null) {
                holder.mTitleTextView.setText(item.title);
                // The bar's maximum is the item's target, truncated to int, and updateProgress
                // later scales the fill against it.
                holder.mProgressBar.setMax((int) item.target);
                loadImage(item, holder.mImageView);

                // Types -1, 1 and 2 show the coming-soon label with different texts and hide the
                // vote button, while type 0 shows an active vote button; any other type leaves the
                // holder's views as they are.
                switch (item.type) {
                    case -1: {
                        setVoteState(holder, true);
                        holder.mComingSoonTextView.setText(R.string.jz);
                    }
                    break;
                    case 1: {
                        setVoteState(holder, true);
                        holder.mComingSoonTextView.setText(R.string.jx);
                    }
                    break;
                    case 2: {
                        setVoteState(holder, true);
                        holder.mComingSoonTextView.setText(R.string.ju);
                    }
                    break;
                    case 0: {
                        setVoteState(holder, false);
                        holder.mVoteButton.setText(R.string.jw);
                        holder.mVoteButtonContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                voteItem(item, holder);
                                // The header at position 0 is refreshed as well, so the total
                                // point text shows the spent points.
                                notifyItemChanged(holder.getAdapterPosition());
                                notifyItemChanged(0);
                            }
                        });
                        // Voting is disabled once progress has reached the target.
                        boolean enable = item.getProgress() < item.target;
                        holder.mVoteButton.setEnabled(enable);
                        holder.mVoteButtonContainer.setEnabled(enable);
                    }
                    break;
                    default: {
                    }
                    break;
                }
            }
        } else if (viewHolder instanceof UpdateAppItemViewHolder) {
            UpdateAppItemViewHolder holder1 = (UpdateAppItemViewHolder) viewHolder;
            final WishItem item = getItem(position);
            if (item != null) {
                holder1.mTitleTextView.setText(item.title);
                holder1.mSubtitleTextView.setText(item.subtitle);
                loadImage(item, holder1.mImageView);

                holder1.mVoteButton.setText(R.string.k2);
                holder1.mVoteButtonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Opens the store page for the package name given here, then reports the
                        // action with the item id and point.
                        MarketUtils.openMarket(FreeVPNApplication.getInstance().getBaseContext(), "com.cmcm.freevpn");
                        new ActionReporter(3, String.valueOf(item.id), String.valueOf(item.point)).report();
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        if (viewHolder instanceof WishItemViewHolder) {
            final WishItem item = getItem(viewHolder.getAdapterPosition());
            if (item != null) {
                // Posting delays the update until after layout, when the ProgressBar has a width
                // that updateProgress can use.
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public final void run() {
                        updateProgress(item, (WishItemViewHolder) viewHolder);
                    }
                });
            }
        }
    }

    private boolean voteItem(WishItem item, WishItemViewHolder holder) {
        int currentPoint = AccountPlanManager.getInstance().getTotalQuota();
        // A vote needs a positive quota that is at least the item's point cost; with a quota of 0
        // the vote is refused even when the cost is 0.
        boolean isPointEnough = currentPoint > 0 && currentPoint >= item.point;

        if (isPointEnough) {
            // The vote is recorded before any animation, so the data is updated whatever happens
            // to the views.
            WishDataManager.getInstance().vote(item);
            // point animation
            holder.mUsePointView.setPoint(item.point);
            holder.mUsePointView.startAnimation(recyclerView);
            // button animation, wait for button's animation end then start progress bar's animation
            holder.mVoteButton.setAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    // The listener is cleared on the first end event, so the colour animation runs
                    // once per vote.
                    holder.mVoteButton.setAnimatorListener(null);
                    // color change animation
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.setDuration(500);
                    // A CycleInterpolator with 0.5 cycles follows sin(pi * t), so the fraction
                    // goes 0 to 1 and back to 0. Over 500 ms the colour moves to the end colour
                    // and returns to the start colour.
                    valueAnimator.setInterpolator(new CycleInterpolator(0.5f));
                    // The progress drawable must be a LayerDrawable with an android.R.id.progress
                    // layer, or the cast fails.
                    final Drawable drawable = ((LayerDrawable) holder.mProgressBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
                    final float[] hsv = new float[3];
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator animation) {
                            for (int i = 0; i < hsv.length; i++) {
                                // At fraction 0.5, each component is start + delta / 2, halfway
                                // between the two colours.
                                hsv[i] = startHsv[i] + hsvDelta[i] * animation.getAnimatedFraction();
                            }
                            // SRC_ATOP tints only the opaque pixels of the progress layer, and the
                            // filter stays on the layer after the animation ends.
                            drawable.setColorFilter(Color.HSVToColor(hsv), PorterDuff.Mode.SRC_ATOP);
                        }
                    });
                    valueAnimator.start();
                }
            });
            holder.mVoteButton.startAnimation();

            // Runs while the button animation plays, because updateProgress posts its work instead
            // of waiting for the animation.
            updateProgress(item, holder);
            // statistic
            new ActionReporter(2, String.valueOf(item.id), String.valueOf(item.point)).report();
        } else {
            AppToast.makeText(activity, activity.getResources().getString(R.string.e3), Toast.LENGTH_SHORT).show();
            // statistic
            new ActionReporter(7, String.valueOf(item.id), String.valueOf(item.point)).report();
        }
        // True only when the vote went through.
        return isPointEnough;
    }

    final WishItem getItem(int position) {
        // Position 1 returns items[0]; position 0, the header, and negative positions such as
        // NO_POSITION return null.
        if (position > 0) {
            return items.get(position - 1);
        }
        return null;
    }

    private void updateProgress(final WishItem item, final WishItemViewHolder holder) {
        // Posted so that getWidth returns the laid-out width rather than 0.
        holder.mProgressBar.post(new Runnable() {
            @Override
            public final void run() {
                holder.mProgressBar.setProgress((int) item.getProgress());
                // An empty bar stays empty; only a non-zero value is raised to the minimum visible
                // width.
                if (holder.mProgressBar.getProgress() != 0) {
                    // Example: progress 3, max 100 and width 400 give 12 px. If minProgressPx were
                    // 30, progress becomes (int)(30 / 400 * 100) = 7, about 28 px after
                    // truncation.
                    int progressPx = (int) ((float) holder.mProgressBar.getProgress() / holder.mProgressBar.getMax() * holder.mProgressBar.getWidth());
                    if (progressPx < minProgressPx) {
                        int progress = (int) ((float) minProgressPx / holder.mProgressBar.getWidth() * holder.mProgressBar.getMax());
                        holder.mProgressBar.setProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * When voted, the button container turns INVISIBLE so it keeps its space, and it stops taking
     * clicks; otherwise the label is removed from layout.
     */
    private static void setVoteState(WishItemViewHolder holder, boolean isVoted) {
        if (isVoted) {
            holder.mComingSoonTextView.setVisibility(View.VISIBLE);
            holder.mVoteButtonContainer.setVisibility(View.INVISIBLE);
            holder.mVoteButtonContainer.setClickable(false);
        } else {
            holder.mComingSoonTextView.setVisibility(View.GONE);
            holder.mVoteButtonContainer.setVisibility(View.VISIBLE);
            holder.mVoteButtonContainer.setClickable(true);
        }
    }

    private void loadImage(WishItem item, final ImageView imageView) {
        // Shows a placeholder while loading, crops to fill the view and caches the fetched source
        // data on disk.
        Glide.with(activity).load(item.imageUrl)
                .placeholder(R.drawable.jf)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure its usual way.
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The drawable is set here, and returning true tells Glide not to set it
                        // on the target itself.
                        imageView.setImageDrawable(drawable);
                        return true;
                    }
                })
                .into(imageView);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.y3)
        TextView mTotalPointTextView;

        @BindView(R.id.y5)
        TextView mPointPerInvestmentTextView;

        /**
         * ButterKnife fills the two text fields from the inflated header layout.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class WishItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.xs)
        ImageView mImageView;
        @BindView(R.id.ls)
        TextView mTitleTextView;
        @BindView(R.id.ky)
        ProgressBar mProgressBar;
        @BindView(R.id.xu)
        View mVoteButtonContainer;
        @BindView(R.id.xw)
        AnimationTextView mVoteButton;
        @BindView(R.id.xv)
        TextView mComingSoonTextView;
        @BindView(R.id.ob)
        UsePointView mUsePointView;
        @BindView(R.id.xt)
        View mTouchAreaLayout;

        WishItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The touch area is set up with mTouchAreaLayout, the button container and offsets 0
            // and -40 before the point view is sized.
            ViewUtils.expandTouchArea(mTouchAreaLayout, mVoteButtonContainer, 0, -40);
            // The floating point text shown by voteItem uses a 25 dp text size, rises 50 dp and
            // starts 30 dp from the bottom.
            mUsePointView.setTextSizeInDP(25);
            mUsePointView.setMoveDistanceInDP(50.0F);
            mUsePointView.setBottomInDP(30.0F);
        }
    }

    class UpdateAppItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.xs)
        ImageView mImageView;
        @BindView(R.id.ls)
        TextView mTitleTextView;
        @BindView(R.id.xz)
        TextView mSubtitleTextView;
        @BindView(R.id.xw)
        AnimationTextView mVoteButton;
        @BindView(R.id.xu)
        View mVoteButtonContainer;

        UpdateAppItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Here the whole row view is passed as the touch area layout, unlike the wish row,
            // which uses a separate layout.
            ViewUtils.expandTouchArea(itemView, mVoteButtonContainer, 0, -40);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.xx)
        View mFeedbackButton;

        FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * ButterKnife binds this handler to the feedback button, which reports the tap and opens
         * FeedbackActivity with the tag "#Wish" as an extra.
         */
        @OnClick(R.id.xx)
        void onClick(View view) {
            if (view.getId() == R.id.xx) {
                new ActionReporter(8, "", "").report();
                Intent intent = new Intent(itemView.getContext(), FeedbackActivity.class);
                intent.putExtra("extra_prefix_tag", "#Wish");
                ActivityUtils.startActivitySafely(itemView.getContext(), intent);
            }
        }
    }
}
