/*
 * Shows a summary screen after a VPN connection: connection time, server, data totals, and below
 * them either an in-page star rating prompt or a loaded ad card. onCreate parses the connection
 * stats from the launching intent, then decides between the two from preference counters and the
 * connection length. On the rating path, setupRatingView builds five tappable stars and plays one
 * intro fade animation once layout completes. It also records the exposure so later visits can
 * skip the prompt. updateStarIcons and updateRatingText redraw the stars and texts from the shared
 * rating field.
 */
package com.cmcm.freevpn.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.card.GenericAdCard;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.feedback.FeedbackActivity;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.MainPageEvent;
import com.cmcm.freevpn.report2.RatingEvent;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.ui.dialog.GpRatingDialog;
import com.cmcm.freevpn.util.ActivityUtil;
import com.cmcm.freevpn.util.AppStoreUtils;
import com.cmcm.freevpn.util.CountryIconUrls;
import com.cmcm.freevpn.util.DateUtils2;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.bumptech.glide.Glide;

public class ConnectionInfoResultActivity extends BaseAppCompatActivity {
  /**
   * Created only on the ad path in onCreate; it stays null when the rating prompt is shown, which
   * is why onDestroy null-checks it.
   */
  private GenericAdCard adCard;

  @BindView(R.id.info_close) View closeView;
  /**
   * Slot that receives either the inflated rating layout or the ad view; it is emptied before each
   * insert so only one child is shown.
   */
  @BindView(R.id.bottom_info) ViewGroup mAdArea;
  @BindView(R.id.bottom_info_main) ViewGroup mAdAreaContainer;
  @BindView(R.id.info_time_hour) TextView mConnectionTimeHour;
  @BindView(R.id.info_time_min) TextView mConnectionTimeMin;
  @BindView(R.id.info_time_sec) TextView mConnectionTimeSec;
  @BindView(R.id.info_down_speed) TextView mDownSpeed;
  @BindView(R.id.info_down_speed_unit) TextView mDownSpeedUnit;
  @BindView(R.id.start_profile_cc_icon) TextView mServerFlagIconFont;
  @BindView(R.id.start_profile_cc) ImageView mServerFlag;
  @BindView(R.id.info_server) TextView mServerName;
  @BindView(R.id.icon_point1) View mServerPointSym;
  @BindView(R.id.info_server_quota) TextView mServerQuota;
  @BindView(R.id.info_up_speed) TextView mUpSpeed;
  @BindView(R.id.info_up_speed_unit) TextView mUpSpeedUnit;
  /**
   * Parsed from the CONNECTION_INFO_EVENT JSON extra; stays null when the extra is missing or
   * empty, and then neither the rating prompt nor the connection details are set up.
   */
  NetworkStats connectionInfo;

  View fiveStarsRoundBg;
  LinearLayout starContainer;
  private TextView starDescription;
  private TextView starSubdescription;
  private View closeArea;
  private View starBottomArea;
  private View gradingView;
  private TextView starAction;
  private TextView laterAction;
  /**
   * Chosen star count: 0 means nothing tapped yet, 1 to 5 come from the star view tags; it is also
   * sent with every rating event.
   */
  int rating = 0;

  /**
   * Timing and target view for one star in the intro animation; delayMs staggers the stars and
   * durationMs bounds each one's fade.
   */
  final static class StarItem {
    public long durationMs;
    public long delayMs;
    public int index;
    public TextView view;

    /**
     * Maps a time offset in milliseconds, not a 0..1 fraction, to the star's alpha.
     */
    public final void setProgress(float progress) {
      // Clamps the offset to 0..durationMs, so offsets before the star's delay leave it invisible
      // and offsets past its duration leave it faded out.
      if (progress >= this.durationMs) {
        progress = this.durationMs;
      } else if (progress <= 0.0F) {
        progress = 0.0F;
      }
      if (this.view != null) {
        // fade in during the first 200 ms, then fade out over 300 ms
        if (progress > 200.0F) {
          // Example: offset 350 becomes 150, then alpha 1 - 150/300 = 0.5; offset 100 in the other
          // branch gives 100/200 = 0.5, and offset 500 gives 0.
          progress -= 200.0F;
          progress = 1.0F - progress / 300.0F;
        } else {
          progress /= 200.0F;
        }

        view.setAlpha(progress);
      }
    }
  }

  /**
   * Running intro animation, or null once a star tap cancels it; the null check in the layout
   * runnable stops a second start.
   */
  ValueAnimator starAnimator;
  /**
   * One entry per star, in tag order 1..5, filled by setupRatingView and read by the animation
   * listeners.
   */
  ArrayList<StarItem> stars = new ArrayList<>();
  /**
   * Makes the intro animation start at most once even if the layout listener fires again.
   */
  boolean ratingLayoutDone = false;
  /**
   * Set in onSaveInstanceState and cleared in onResume; onBackPressed reads it.
   */
  private boolean stateSaved = false;
  private boolean unusedFlag = false;
  private Handler handler;
  private boolean resumed = false;

  /**
   * Binds the views, reads the stats, then shows either the rating prompt or an ad below the
   * connection details. Both paths end by reporting main-page event 26.
   */
  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.connection_result_info_layout);
    ButterKnife.bind(this);
    handler = new Handler();

    // The stats arrive as a JSON string and are turned back into a NetworkStats object; an empty
    // string is skipped rather than parsed.
    Intent intent = getIntent();
    if (intent != null) {
      String stringExtra = intent.getStringExtra("CONNECTION_INFO_EVENT");

      if (!TextUtils.isEmpty(stringExtra)) {
        new JsonUtils();
        connectionInfo = JsonUtils.fromJson(stringExtra, NetworkStats.class);
      }
    }
    ViewUtils.expandTouchArea((View) findViewById(R.id.head_info), this.closeView, -60, -65);
    // Stays false when connectionInfo is null, so a missing stats extra always leads to the ad
    // path.
    boolean enableGrading = false;
    if (connectionInfo != null) {
      boolean levelGoodEnough = false;
      // over 5 min
      if (connectionInfo.connectedTime >= 300000L) {
        levelGoodEnough = true;
      }

      PrefHelper pref = PrefHelper.getInstance();
      String currentDate = PrefHelper.formatDate(Calendar.getInstance());
      String showedDate = pref.getString("GRADING_SHOWN_INRESULTPAGE_TODAY", "");
      // Dates are compared as formatted strings, so the prompt counts as shown today only when the
      // stored string equals today's exactly; an empty stored value means never shown.
      boolean todayShowed = !TextUtils.isEmpty(showedDate) &&
          !(TextUtils.isEmpty(currentDate)) && (showedDate.equals(currentDate)) ? true : false;
      boolean exceedTotalCount = false;
      if (PrefHelper.getInstance().getInt("GRADING_SHOWN_INRESULTPAGE_COUNT", 0) >= 5) {
        // we have shown it 5 times already, skip it!
        exceedTotalCount = true;
      }

      boolean hasRatedFiveStars = false;
      // Any five-star tap recorded by the star action handler turns the prompt off for good.
      if (PrefHelper.getInstance().getInt("GRADING_SHOWN_INRESULTPAGE_FIVE_CLICK", 0) > 0) {
        hasRatedFiveStars = true;
      }
      // The prompt is shown only if all four checks pass: connected at least 5 minutes, not shown
      // today, shown fewer than 5 times, and no five-star tap yet.
      if (!levelGoodEnough || todayShowed || exceedTotalCount || hasRatedFiveStars) {
        enableGrading = false;
      } else {
        enableGrading = true;
      }
    }

    // Both branches call updateConnectionInfo, so the header details are filled whichever bottom
    // content is used.
    if (enableGrading) {
      setupRatingView();
      updateConnectionInfo();
    } else {
      // The ad card is built from the application context, and the activity is attached separately
      // with setActivity; onDestroy releases and detaches it.
      adCard = new GenericAdCard(FreeVPNApplication.getInstance(), R.layout.disconnect_page_ad_card_layout);
      adCard.setAdType((byte) 8);
      adCard.setActivity(ConnectionInfoResultActivity.this);

      adCard.inflateView();
      // Detaches the freshly inflated card view from any parent so it can later be added to
      // mAdArea without an already-has-parent error.
      GenericAdCard.removeFromParent(adCard.displayView);
      View view = adCard.displayView;
      View callToActionArea = view.findViewById(R.id.card_ad_call_to_action_main);
      TextView callToActionText = (TextView) view.findViewById(R.id.card_ad_nativeAdCallToAction);
      // Restyles the card's call-to-action button background and text color for this page.
      ViewCompat.setBackground(callToActionArea,
          ContextCompat.getDrawable(this, R.drawable.card_button_bottom_bg));
      callToActionText.setTextColor(ContextCompat.getColor(this, R.color.bg_drawer));

      updateConnectionInfo();
      // hide the ad area before got response.
      this.mAdAreaContainer.setVisibility(View.GONE);
      // The container stays hidden until onAdReady, so a failed or slow load leaves no empty gap.
      this.mAdArea.removeAllViews();

      // start load ad
      adCard.loadAd(new AdResultListener() {

        // Shows the container and swaps in the card view only when the card has a view to display.
        @Override public void onAdReady(byte b, final AdItem adItem) {
          View adView = adCard.displayView;
          if (adView != null) {
            // show the ad area after got response.
            mAdAreaContainer.setVisibility(View.VISIBLE);

            mAdArea.removeAllViews();
            mAdArea.addView(adView);
            adCard.onAdShown();

            if (adCard != null) {
              adCard.visible = true;
            }
          }
        }

        // Errors are ignored, so the ad container simply stays hidden.
        @Override public void onError(byte b, int i, String s) {
        }
      });

      final Runnable runnable = new Runnable() {
        @Override public final void run() {
          reportEvent((byte) 29);
        }
      };
      // Reports main-page event 29 when the card is dismissed.
      adCard.onDismiss = runnable;
    }

    // Sent once per creation on both paths, after the bottom content has been chosen.
    reportEvent((byte) 26);
  }

  /**
   * Builds the rating prompt inside the ad slot, wires the star and action buttons, schedules the
   * intro animation and records this exposure in preferences. If inflation fails, nothing is shown
   * and the exposure counters are not updated.
   */
  private void setupRatingView() {
    try {
      // Inflated with no parent so it can be added to mAdArea below; an inflation exception is
      // swallowed and leaves gradingView null.
      gradingView = LayoutInflater.from(FreeVPNApplication.getInstance())
          .inflate(R.layout.grading_start_layout, null);
    } catch (Exception e) {
    }
    if (gradingView != null) {
      mAdAreaContainer.setVisibility(View.VISIBLE);
      mAdArea.setBackgroundColor(0);
      mAdArea.removeAllViews();
      mAdArea.addView(gradingView);

      // Picks the smaller star layout only for screens exactly 480 px wide at density 1.5.
      boolean for480p1point5horDensity =
          DisplayUtils.getScreenWidth() == 480 && DisplayUtils.getScreenDensity() == 1.5f;
      fiveStarsRoundBg = gradingView.findViewById(R.id.five_stars_round_bg);
      starDescription = (TextView) gradingView.findViewById(R.id.star_description);
      starSubdescription = (TextView) gradingView.findViewById(R.id.star_subdescription);
      closeArea = gradingView.findViewById(R.id.close_area);
      starBottomArea = gradingView.findViewById(R.id.star_bottom_area);

      starAction = (TextView) gradingView.findViewById(R.id.star_action);
      laterAction = (TextView) gradingView.findViewById(R.id.later_action);
      starAction.setVisibility(View.GONE);
      starContainer = (LinearLayout) gradingView.findViewById(R.id.five_stars);
      if (starContainer != null) {
        RelativeLayout starItemView = null;
        // Builds stars 1 to 5; the loop index becomes both the view tag and the StarItem index.
        for (int i = 1; i <= 5; i++) {
          if (for480p1point5horDensity) {
            starItemView = (RelativeLayout) LayoutInflater
                .from(FreeVPNApplication.getInstance())
                .inflate(R.layout.single_star_layout_small, null);
          } else {
            starItemView = (RelativeLayout) LayoutInflater
                .from(FreeVPNApplication.getInstance())
                .inflate(R.layout.single_star_layout, null);
          }
          final TextView starView = (TextView) starItemView.findViewById(R.id.single_star);
          starView.setText("");
          // The tag is the rating value this star stands for, read back by the click listener and
          // by updateStarIcons.
          starView.setTag(i);
          starContainer.addView(starItemView);

          // Each star's first fade starts at index × 200 ms and lasts 500 ms: star 1 runs from 200
          // to 700 ms, star 5 from 1000 to 1500 ms.
          StarItem starItem = new StarItem();
          starItem.index = i;
          // 飞星时长
          starItem.durationMs = 500;
          // 延迟出现
          starItem.delayMs = i * 200;
          starItem.view = starView;
          stars.add(starItem);
          // A tap sets the rating, reports rating event (1, 6) and redraws, then cancels the intro
          // animation. The cancel callbacks run updateStarIcons again with the new rating, so the
          // taps show correctly.
          starView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              Object viewTag = view.getTag();
              if (viewTag != null && viewTag instanceof Integer) {
                rating = (Integer) viewTag;
                reportRatingEvent((byte) 1, (byte) 6);
                updateStarIcons();
              }

              if (starAnimator != null) {
                starAnimator.cancel();
                starAnimator = null;
              }
            }
          });
        }
      }

      // The action button's behavior depends on the rating at tap time; with rating 0 it is hidden
      // by updateRatingText and does nothing if reached.
      starAction.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // Ratings 1 to 4 open the feedback screen and hide the whole bottom area one second
          // later.
          if (rating > 0 && rating <= 4) {
            // 4 stars and below
            FeedbackActivity.Launcher launcher = FeedbackActivity.Launcher;
            FeedbackActivity.Launcher.launch(ConnectionInfoResultActivity.this);
            reportRatingEvent((byte) 2, (byte) 7);
            // Uses the activity's handler from onCreate, so setupRatingView must run after it is
            // created.
            handler.postDelayed(new Runnable() {
              @Override public final void run() {
                mAdAreaContainer.setVisibility(View.GONE);
              }
            }, 1000);
          } else if (rating >= 5) { // 5 stars
            // 应用内评价
            AppStoreUtils
                .openAppStore(FreeVPNApplication.getInstance().getBaseContext(), "com.cmcm.freevpn");
            // count the five-star clicks
            PrefHelper pref = PrefHelper.getInstance();
            // Incrementing this counter makes onCreate skip the rating prompt on every later
            // visit.
            pref.putInt("GRADING_SHOWN_INRESULTPAGE_FIVE_CLICK",
                pref.getInt("GRADING_SHOWN_INRESULTPAGE_FIVE_CLICK", 0) + 1);
            reportRatingEvent((byte) 3, (byte) 7);
            // 显示应用内评价
            GpRatingDialog gpRatingDialog = new GpRatingDialog(FreeVPNApplication.getInstance());
            // Hides the bottom area one second later, as on the low-rating path.
            handler.postDelayed(new Runnable() {
              @Override public final void run() {
                mAdAreaContainer.setVisibility(View.GONE);
              }
            }, 1000);
            reportRatingEvent((byte) 4, (byte) 5);
            // Runs the dialog's refreshTagsTask on the dialog's own handler after one second.
            gpRatingDialog.handler.postDelayed(gpRatingDialog.refreshTagsTask, 1000);
          }
        }
      });

      // Only reports rating event (1, 7); updateRatingText always hides this button, so it is not
      // reachable in the shown flow.
      laterAction.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          reportRatingEvent((byte) 1, (byte) 7);
        }
      });

      // Sets the initial texts for rating 0 and hides the action button.
      updateRatingText();

      if (gradingView != null) {
        try {
          // Waits for the rating view to be laid out before starting the animation, so the star
          // views are in place.
          gradingView.getViewTreeObserver().addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                  // Removed right away so the callback runs once per layout listener.
                  gradingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                  if (!ratingLayoutDone) {
                    ratingLayoutDone = true;

                    Handler handler = new Handler();
                    // Posted rather than run directly, so the animator starts after the current
                    // layout pass.
                    handler.post(new Runnable() {
                      @Override public void run() {
                        if (starAnimator == null) {
                          // Runs for 4000 ms; the animated value (0..12000) and the decelerate
                          // interpolator are not read, because the update listener works from the
                          // elapsed play time.
                          starAnimator = ValueAnimator.ofFloat(0.0F, 12000.0F);
                          starAnimator.setDuration(4000L);
                          starAnimator.setRepeatCount(0);
                          starAnimator.setInterpolator(new DecelerateInterpolator());
                          starAnimator.addListener(new ValueAnimator.AnimatorListener() {
                            // Sets every star to the filled glyph at alpha 0 so the update
                            // listener can fade them in.
                            @Override public void onAnimationStart(Animator animation) {
                              StarItem starItem = null;
                              for (int i = 0; i < stars.size(); i++) {
                                starItem = stars.get(i);
                                if (starItem.view != null) {
                                  starItem.view.setText(R.string.iconfont_ratting_star_02);
                                  starItem.view.setAlpha(0.0f);
                                }
                              }
                            }

                            // After the animation, all stars are reset to full opacity with the
                            // glyph cleared, then redrawn from the current rating.
                            @Override public void onAnimationEnd(Animator animation) {
                              StarItem starItem = null;
                              for (int i = 0; i < stars.size(); i++) {
                                starItem = stars.get(i);
                                if (starItem.view != null) {
                                  starItem.view.setText("");
                                  starItem.view.setAlpha(1.0f);
                                }
                              }
                              updateStarIcons();
                            }

                            // Same reset as onAnimationEnd; it runs when a star tap cancels the
                            // animation.
                            @Override public void onAnimationCancel(Animator animation) {
                              StarItem starItem = null;
                              for (int i = 0; i < stars.size(); i++) {
                                starItem = stars.get(i);
                                if (starItem.view != null) {
                                  starItem.view.setText("");
                                  starItem.view.setAlpha(1.0f);
                                }
                              }
                              updateStarIcons();
                            }

                            @Override public void onAnimationRepeat(Animator animation) {

                            }
                          });
                          starAnimator.addUpdateListener(
                              new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                  // 计算随实际时间变动
                                  long playtime = animation.getCurrentPlayTime();
                                  // Elapsed play time in ms; within a 4000 ms run the modulo only
                                  // changes the value at exactly 4000, which wraps to 0.
                                  float fraction = playtime % 4000;
                                  for (int i = 0; i < stars.size(); i++) {
                                    StarItem starItem = stars.get(i);
                                    // Plays two waves: before 2300 ms the offset is measured from
                                    // 0, after it from 2300. Example: at 2600 ms star 1 gets 2600
                                    // - 2300 - 200 = 100, alpha 0.5; star 5 gets a negative
                                    // offset, alpha 0.
                                    if (fraction < 2300) {
                                      starItem.setProgress(fraction - starItem.delayMs);
                                    } else {
                                      starItem.setProgress(fraction - 2300f - starItem.delayMs);
                                    }
                                  }
                                }
                              });
                          // The animation runs once, as the repeat count is 0.
                          starAnimator.start();
                        }
                      }
                    });
                  }
                }
              });
        } catch (Exception e) {
          // Do nothing
        }
      }

      // record timestamps to prevent too frequent exposure
      PrefHelper pref = PrefHelper.getInstance();
      // Stores today's date, a timestamp and an incremented show count; onCreate reads the date
      // and the count to limit the prompt to once a day and five times in total.
      String currentDate = PrefHelper.formatDate(Calendar.getInstance());
      long now = System.currentTimeMillis();
      pref.writeValue("GRADING_SHOWN_INRESULTPAGE_TODAY", currentDate);
      pref.putLong("GRADING_SHOWN_INRESULTPAGE_TODAY_TS", now);
      pref.putInt("GRADING_SHOWN_INRESULTPAGE_COUNT",
          pref.getInt("GRADING_SHOWN_INRESULTPAGE_COUNT", 0) + 1);
      // Rating event (1, 5) is reported once for each prompt actually shown.
      reportRatingEvent((byte) 1, (byte) 5);
    }
  }

  /**
   * Shows the filled glyph on every star whose tag is at or below rating and clears the rest, then
   * refreshes the texts. Example: rating 3 fills tags 1 to 3 and clears 4 and 5.
   */
  private void updateStarIcons() {
    if (rating >= 0 && rating <= 5 && starContainer != null) {
      for (int i = 0; i < starContainer.getChildCount(); i++) {
        View childView = starContainer.getChildAt(i);
        if (childView != null) {
          final View viewStar = childView.findViewById(R.id.single_star);
          if (viewStar instanceof TextView) {
            TextView starView = (TextView) viewStar;
            Object viewTag = starView.getTag();
            if (viewTag != null && viewTag instanceof Integer) {
              int index = (Integer) (viewTag);
              // With rating 0 every star is cleared.
              if (index > rating) {
                starView.setText("");
              } else {
                starView.setText(R.string.iconfont_ratting_star_02);
              }
            }
          }
        }
      }
    }
    // Runs even when the star container is missing, so the texts always follow the rating.
    updateRatingText();
  }

  /**
   * Sets the heading, subheading and action label from the rating: 0 shows the tap prompt, 1 to 4
   * a per-level heading with a feedback action, and 5 the top heading with a store action. Depends
   * on the text views found in setupRatingView, so it must not run before them.
   */
  final void updateRatingText() {
    // 根据用户点击阶段来更新弹窗内容
    if (rating == 0) {
      starDescription.setText(FreeVPNApplication.getInstance().getResources().getString(
          R.string.vpn_rating_dialog_tap));
      starSubdescription.setText(FreeVPNApplication.getInstance().getResources().getString(
          R.string.vpn_rating_dialog_subtitle));
      starAction.setText("");
    } else if (rating > 0 && rating <= 4) {
      // Each value 1 to 4 has its own heading; the subheading and button text are shared.
      switch (rating) {
        case 1:
          this.starDescription.setText(FreeVPNApplication.getInstance().getResources()
              .getString(R.string.vpn_rating_dialog_subtitle_terrible));
          break;
        case 2:
          this.starDescription.setText(FreeVPNApplication.getInstance().getResources().getString(
              R.string.vpn_rating_dialog_subtitle_bad));
          break;
        case 3:
          this.starDescription.setText(FreeVPNApplication.getInstance().getResources().getString(
              R.string.vpn_rating_dialog_subtitle_not_bad));
          break;
        case 4:
          this.starDescription.setText(FreeVPNApplication.getInstance().getResources().getString(
              R.string.vpn_rating_dialog_subtitle_good));
          break;
      }
      this.starSubdescription.setText(FreeVPNApplication.getInstance().getResources().getString(
          R.string.vpn_rating_dialog_feedback_wording));
      this.starAction.setText(FreeVPNApplication.getInstance().getResources().getString(
          R.string.vpn_rating_dialog_feedback_button));
    } else if (rating > 4) {
      this.starDescription.setText(FreeVPNApplication.getInstance().getResources().getString(
          R.string.vpn_rating_dialog_subtitle_excellent));
      this.starSubdescription.setText(FreeVPNApplication.getInstance().getResources().getString(
          R.string.vpn_rating_dialog_rating_wording));
      this.starAction.setText(FreeVPNApplication.getInstance().getResources().getString(
          R.string.vpn_mainpage_vip_intro_dialog_go));
    }

    // The action button appears only after a star has been tapped; the later button is always
    // hidden.
    this.starAction.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);
    this.laterAction.setVisibility(View.GONE);
  }

  /**
   * Records that state was saved so onBackPressed can avoid the framework's back handling after
   * this point.
   */
  @Override protected void onSaveInstanceState(Bundle outState) {
    stateSaved = true;
    super.onSaveInstanceState(outState);
  }

  /**
   * Sends a main-page event with the given action code; static because it uses no activity state.
   */
  private static void reportEvent(byte action) {
    MainPageEvent mainPageEvent = new MainPageEvent(action);
    mainPageEvent.send();
  }

  /**
   * The current rating is sent along as the third value, so the same action reports differ by the
   * star count chosen.
   */
  private void reportRatingEvent(byte dialogVersion, byte action) {
    RatingEvent ratingEvent =
        new RatingEvent(dialogVersion, action, (byte) rating);
    ratingEvent.send();
  }

  /**
   * Reports event 28 on each back press while the activity is not already finishing.
   */
  @Override public void onBackPressed() {
    if (!ConnectionInfoResultActivity.this.isFinishing()) {
      // record dismiss action!
      reportEvent((byte) 28);

      // NOT call super if state has already been saved.
      if (!stateSaved) {
        super.onBackPressed();
      }
    }
  }

  @Override public void finish() {
    super.finish();
  }

  /**
   * Reports event 27 and closes the screen when the bound close view is tapped; the id check
   * guards against other views reaching this handler.
   */
  @OnClick({ R.id.info_close }) public void onClick(View paramView) {
    if ((closeView != null) && (closeView.getId() == paramView.getId())) {
      reportEvent((byte) 27);
      if (!ConnectionInfoResultActivity.this.isFinishing()) {
        finish();
      }
    }
  }

  /**
   * Fills the server row, the connection time and the data totals from connectionInfo; does
   * nothing when it is null.
   */
  private void updateConnectionInfo() {
    ServerInfo serverInfo;

    // The cost marker is hidden by default and shown only for servers that are not free.
    this.mServerPointSym.setVisibility(View.GONE);
    if (connectionInfo != null) {
      // The server is looked up by region id. The saved profile is used when the id is empty or the
      // lookup returns null.
      if (!TextUtils.isEmpty(connectionInfo.regionId)) {
        serverInfo = RegionManager.instance.getProfile(connectionInfo.regionId);
      } else {
        serverInfo = RegionManager.instance.loadSavedProfile();
      }
      // Second fallback: a region id that matches no profile also falls back to the saved one, and
      // if that is null too the server row is left unchanged.
      if (serverInfo == null) {
        serverInfo = RegionManager.instance.loadSavedProfile();
      }
      if (serverInfo != null) {
        this.mServerName.setText((CharSequence) serverInfo.address);
        // Available servers show the free label; others show the numeric cost next to the marker.
        if (serverInfo.isAvailable()) {
          this.mServerQuota.setText(getResources().getString(R.string.vpn_location_free));
        } else {
          this.mServerQuota.setText(String.valueOf(serverInfo.getCost()));
          this.mServerPointSym.setVisibility(View.VISIBLE);
        }

        String str = CountryIconUrls.getCountryIconUrl(serverInfo.country, serverInfo.code);
        // Sets the default flag first so a stale image is not left while Glide loads or when the
        // flag is hidden.
        this.mServerFlag.setImageResource(R.drawable.a016_country_default_icon);
        // With no icon URL, or a country value of "9999", the icon font glyph replaces the image
        // flag.
        if ((TextUtils.isEmpty(str)) || (serverInfo.country.equals("9999"))) {
          this.mServerFlag.setVisibility(View.INVISIBLE);
          this.mServerFlagIconFont.setVisibility(View.VISIBLE);
          this.mServerFlagIconFont.setText(R.string.iconfont_icon_select_location);
        } else {
          this.mServerFlag.setVisibility(View.VISIBLE);
          this.mServerFlagIconFont.setVisibility(View.INVISIBLE);
          // Glide is started only while the activity is usable, and load exceptions are swallowed
          // so a flag failure cannot break the screen.
          if (!isFinishing() && !(ActivityUtil.isActivityUnavailable(this))) {
            try {
              Glide
                  .with(this)
                  .load(str)
                  .placeholder(R.drawable.a016_country_default_icon)
                  .into(this.mServerFlag);
            } catch (Exception e) {
            }
          }
        }
      }
      long duration = connectionInfo.connectedTime;
      long secondDuration = duration / 1000;
      String unitSecond = "s";
      String unitHourString = "h";
      String unitMinuteString = "m";
      boolean isChinese = false;
      Locale locale = Locale.getDefault();
      if (locale != null) {
        if (locale.getCountry() != null && (locale.getCountry().toLowerCase().equals("tw")
            || locale.getCountry().toLowerCase().equals("hk"))) {
          unitSecond = "秒";
          unitHourString = "小時";
          unitMinuteString = "分";
          isChinese = true;
        } else if (locale.getLanguage() != null && locale.getLanguage().toLowerCase().equals("zh")) {
          unitSecond = "秒";
          unitHourString = "小时";
          unitMinuteString = "分";
          isChinese = true;
        }
      }

      if (secondDuration < 60) {
        StringBuilder sb = new StringBuilder();
        sb.append(secondDuration).append(unitSecond);
      } else if (secondDuration >= 60 && secondDuration < 3600) {
        int unitMinute = (int) Math.ceil(((float) secondDuration) / 60f);
        int unitSecond0 = ((int) secondDuration) % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(unitMinute).append(unitMinuteString);
        sb = new StringBuilder();
        sb.append((((int) secondDuration) / 60)).append(unitMinuteString)
            .append(unitSecond0)
            .append(unitSecond);
      } else if (secondDuration >= 3600) {
        StringBuilder sb;

        int unitHour = ((int) secondDuration) / 3600;
        secondDuration = ((int) secondDuration) % 3600;
        // Chinese units are written without a space between them
        String separator = isChinese ? "" : " ";

        int unitMinute = ((int) secondDuration) / 60;
        int unitSecond1 = ((int) secondDuration) % 60;
        if (unitMinute == 0 && unitSecond1 == 0) {
          sb = new StringBuilder();
          sb.append(unitHour).append(unitHourString);
        } else if (unitSecond1 == 0) {
          sb = new StringBuilder();
          sb.append(unitHour).append(unitHourString).append(separator).append(unitMinute).append
              (unitMinuteString);
        }
        sb = new StringBuilder();
        sb.append(unitHour).append(unitHourString).append(unitMinute).append(unitMinuteString)
            .append(
                unitSecond1).append(unitSecond);
      }

      // connectedTime is read as milliseconds and split into hours, minutes and seconds. Example: 3725000
      // ms gives 3725 s, shown as 01:02:05. Hours are not capped, so 100 h shows as "100".
      secondDuration = connectionInfo.connectedTime / 1000;
      int hour = 0;
      int minute = 0;
      int second = 0;
      if (secondDuration < 60) {
        second = (int) secondDuration;
      } else if (secondDuration >= 60 && secondDuration < 3600) {
        minute = (int) secondDuration / 60;
        second = (int) secondDuration % 60;
      } else if (secondDuration >= 3600) {
        hour = (int) secondDuration / 3600;
        secondDuration = (int) secondDuration % 3600;
        minute = (int) secondDuration / 60;
        second = (int) secondDuration % 60;
      }

      int szTemp[] = { hour, minute, second };
      hour = szTemp[0];
      minute = szTemp[1];
      second = szTemp[2];

      // Locale.ENGLISH keeps the digits ASCII and zero-padded, so 5 minutes shows as "05" whatever
      // the device locale.
      this.mConnectionTimeHour.setText(String.format(Locale.ENGLISH, "%02d", hour));
      this.mConnectionTimeMin.setText(String.format(Locale.ENGLISH, "%02d", minute));
      this.mConnectionTimeSec.setText(String.format(Locale.ENGLISH, "%02d", second));

      // formatFileSize returns a two-element array: element 0 goes in the value view and element 1
      // in the unit view; the same split is used for uploaded bytes.
      String[] downSpeedInfo = DateUtils2.formatFileSize(connectionInfo.downBytes);
      this.mDownSpeed.setText(downSpeedInfo[0]);
      this.mDownSpeedUnit.setText("" + downSpeedInfo[1]);

      String[] upSpeedInfo = DateUtils2.formatFileSize(connectionInfo.upBytes);
      this.mUpSpeed.setText(upSpeedInfo[0]);
      this.mUpSpeedUnit.setText("" + upSpeedInfo[1]);
    }
  }

  @Override public void onResume() {
    super.onResume();

    // Resets the flag so back presses work normally again once the activity is back in the
    // foreground.
    stateSaved = false;
    resumed = true;
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Releases the ad card and drops its activity reference; failures are ignored so the rest of
    // teardown still runs.
    if (adCard != null) {
      try {
        adCard.release();
        adCard.clearActivity();
      } catch (Exception es) {
        // Do nothing
      }
    }
    try {
      // Clears the flag view's Glide request so a pending image load does not target a destroyed
      // activity.
      Glide.with(this).clear(this.mServerFlag);
    } catch (Exception e) {
    }
  }

  /**
   * Passes root_layout as the one view id the base activity asks for through this override.
   */
  @Override public final int[] getFitsSystemWindowsViewIds() {
    return new int[] { R.id.root_layout };
  }
}
