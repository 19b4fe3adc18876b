package com.cmcm.freevpn.util.autoconnect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.DisplayUtils;
import com.floating.bubble.FloatingBubble;

/**
 * The morphing bubble of connecting status
 */
public class ConnectBubble extends FloatingBubble {

    //-------------Member variables starts-------------//
	/**
	 * The callback instance notified when the bubble actions end.
	 */
	private ConnectBubbleCallback callback = null;
	
	/**
	 * The moving animator
	 */
	private ValueAnimator moveAnimator = null;

	/**
	 * The fade animator for imposing fade out effect
	 */
	private ValueAnimator fadeAnimator = null;

	/**
	 * A step of translate in horizontal 
	 */
	private float stepX = 0;
	
	/**
	 * A step of translate in vertical 
	 */
	private float stepY = 0;
	
	/** 
	 * The start x coordinate for moving. 
	 * It's usually current x coordinate of bubble. 
	 */
	private float startX = 0;
	
	/** 
	 * The start y coordinate for moving. 
	 * It's usually current y coordinate of bubble. 
	 */
	private float startY = 0;
	
	/**
	 * Quickly move the bubble to its target, without the overshoot effect
	 */
	private boolean quickMoveToWall = false;
	
	//-------------Member variables ends-------------//
	
	/**
	 * callback of the bubble action
	 *
	 */
	interface ConnectBubbleCallback {
		public void onMoveEnd(ConnectBubble bubble);
		public void onFadeEnd(ConnectBubble bubble);
	}
	
	//-------------Construction functions and initializations-------------//
	
	public ConnectBubble(Context context) {
        super(context);
		initAnimators();
    }

    public ConnectBubble(Context context, AttributeSet attrs) {
    	super(context, attrs);
		initAnimators();
    }

    public ConnectBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimators();
    }
    
	/**
	 * Initialize the animators used to animate the bubble view
	 */
    private void initAnimators() {
		//Play a movement animation
        //Destination x position, where the bubble will be placed
		targetX = DisplayUtils.getDisplayWidth(FreeVPNApplication.getInstance()) / 2 - DisplayUtils.dipToPixels(25.0F);
        //Destination y position, where the bubble will be placed
		targetY = DisplayUtils.dipToPixels(105.0F);
		
		// Runs 1..200 so that value * step + start lands on the target at 200. For example, start
		// 0 and target 300 give step 1.5, so x is 150 at value 100.
		moveAnimator = ValueAnimator.ofInt(1, 200);
		moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Stop once the view has left its window, because updating the layout of a
				// detached view through the WindowManager fails.
				if (getRootView() == null || getRootView().getParent() == null) {
					moveAnimator.cancel();
					return;
				}
				int value = (Integer)animation.getAnimatedValue();
				float currentX = value * stepX + startX;
				float currentY = value * stepY + startY;
				// Truncated to int, so the final frame can miss the target by a pixel.
				getViewParams().x = (int)currentX;
				getViewParams().y = (int)currentY;
				getWindowManager().updateViewLayout(ConnectBubble.this, getViewParams());
			}
		});
		moveAnimator.addListener(new ValueAnimator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Dragging is allowed again whether the move finished or was cancelled.
				moveable = true;
				if (getRootView() != null && getRootView().getParent() != null) {
					//Snap to the final location
			        getViewParams().x = targetX;
					getViewParams().y = targetY;
					getWindowManager().updateViewLayout(ConnectBubble.this, getViewParams());
				}
				
				if (callback != null) {
					callback.onMoveEnd(ConnectBubble.this);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				moveable = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		
		// Runs 100 down to 0 after a 100 ms delay. Each value sets the alpha and slides y toward
		// 0. For example, 50 gives alpha 0.5 and y = targetY / 2.
		fadeAnimator = ValueAnimator.ofInt(100, 0);
		fadeAnimator.setStartDelay(100);
		fadeAnimator.setDuration(500);
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				if (getRootView() == null || getRootView().getParent() == null) {
					fadeAnimator.cancel();
					return;
				}
				
				float value = (Integer) arg0.getAnimatedValue();
				value = value / 100;
				setAlpha(value);
				
				value *= targetY;
				getViewParams().y = (int) value;
				getWindowManager().updateViewLayout(ConnectBubble.this, getViewParams());
			}
		});
		fadeAnimator.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				moveable = true;
				if (callback != null) {
					callback.onFadeEnd(ConnectBubble.this);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				moveable = true;
				if (callback != null) {
					callback.onFadeEnd(ConnectBubble.this);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
	}

	/**
	 * Set the action callback instance for this bubble
	 * @param actionCallback
	 */
	public void setConnectBubbleActionCallback(ConnectBubbleCallback actionCallback) {
		this.callback = actionCallback;
	}

	/**
	 * Set the flag to enable the transition animation for quick move to wall
	 * @param quickMoveToWall
	 */
	public void setQuickMoveToWall(boolean quickMoveToWall) {
		this.quickMoveToWall = quickMoveToWall;
	}
	
	/**
	 * Set this bubble to allow moving or not.
	 */
	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	@Override
	public final void moveToTarget() {
		// Stops a running move before start and step are overwritten underneath it.
		moveAnimator.cancel();
		
		startX = getViewParams().x;
		startY = getViewParams().y;
		// Divided by 200 to match the animator's end value.
		stepX = (targetX - getViewParams().x) / 200.0f;
		stepY = (targetY - getViewParams().y) / 200.0f;
		
		// A null interpolator gives linear motion, so a quick move neither overshoots nor eases.
		moveAnimator.setInterpolator(quickMoveToWall ? null : new OvershootInterpolator());
		moveAnimator.setDuration(quickMoveToWall ? 100 : 500);
		
		// Blocks dragging until a listener restores it on end or cancel.
		moveable = false;
		moveAnimator.start();
    }

	@Override
	protected final void cancelMove() {
		moveAnimator.cancel();
	}

	@Override
	protected final void onRelease() {
		// Letting go of a drag always sends the bubble back to its target.
		moveToTarget();
	}
	
	/**
	 * Start to fade out this bubble view
	 */
	public final void startFadeOut(){
		// Cancel first so a repeated call restarts from full opacity.
		fadeAnimator.cancel();
		moveable = false;
		fadeAnimator.start();
	}
}
