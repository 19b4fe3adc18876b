// Stand-in for the in-house overlay library com.floating.window (not served by any registry):
// adds overlay views through the WindowManager, keeps them in views/contentView for the caller to
// remove, and turns bubble drags into FloatViewListener calls on the full-screen view's targets.
package com.floating.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.floating.bubble.FloatingBubble;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowManager {
    /** Set by the caller while an animation must not be interrupted by a teardown. */
    public boolean busy = false;
    public List<FloatView> views = new ArrayList<FloatView>();
    public boolean destroyed = false;
    public WindowManager windowManager;
    /** Layout of the full-screen view. */
    public WindowManager.LayoutParams windowParams;
    /** The full-screen view, if one was added. */
    public View contentView;
    public Context context;
    /** Re-lays the full-screen view out when the screen turns. */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!destroyed && contentView != null && windowParams != null) {
                try {
                    windowManager.updateViewLayout(contentView, windowParams);
                } catch (Exception ignored) {
                }
            }
        }
    };

    private final FloatViewListener listener;
    private final List<View> targets = new ArrayList<View>();
    private View hoveredTarget;

    public FloatWindowManager(Context context, FloatViewListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        } catch (Exception ignored) {
        }
    }

    static int overlayType() {
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Adds the full-screen view. focusable lets it take keys (Back); passThrough lets touches go to
     * the windows below; the views with targetIds become the drop targets of dragged bubbles.
     */
    public void addFullScreenView(View view, boolean focusable, boolean passThrough, int... targetIds) {
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!focusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (passThrough) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        windowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, overlayType(), flags, PixelFormat.TRANSLUCENT);
        contentView = view;
        if (targetIds != null) {
            for (int id : targetIds) {
                View target = view.findViewById(id);
                if (target != null) {
                    targets.add(target);
                }
            }
        }
        windowManager.addView(view, windowParams);
    }

    /**
     * Adds a view at (x, y) from the top left, as wide as the screen when matchWidth is set.
     * A FloatingBubble added with trackDrag reports its drags over the drop targets.
     */
    public void addFloatView(FloatView view, int x, int y, boolean matchWidth, boolean trackDrag) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                matchWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        if (view instanceof FloatingBubble) {
            ((FloatingBubble) view).attach(windowManager, params, trackDrag ? this : null);
        }
        windowManager.addView(view, params);
        views.add(view);
    }

    private View targetAt(float rawX, float rawY) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View target : targets) {
            if (target.getVisibility() != View.VISIBLE || !target.isShown()) {
                continue;
            }
            target.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            if (rect.contains((int) rawX, (int) rawY)) {
                return target;
            }
        }
        return null;
    }

    /** Called by a tracked bubble while it is dragged. */
    public void onBubbleMoved(View bubble, float rawX, float rawY) {
        View target = targetAt(rawX, rawY);
        if (target != hoveredTarget) {
            if (hoveredTarget != null && listener != null) {
                listener.onViewHidden(hoveredTarget);
            }
            hoveredTarget = target;
            if (target != null && listener != null) {
                listener.onViewShown(target);
            }
        }
    }

    /** Called by a tracked bubble when the drag ends. */
    public void onBubbleReleased(View bubble, float rawX, float rawY) {
        View target = targetAt(rawX, rawY);
        if (hoveredTarget != null && listener != null) {
            listener.onViewHidden(hoveredTarget);
        }
        hoveredTarget = null;
        if (listener == null) {
            return;
        }
        if (target != null) {
            listener.onBubbleClick(bubble, target);
        } else {
            listener.onBubbleDragEnd(bubble);
        }
    }
}
