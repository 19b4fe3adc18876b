/*
 * Defines popup tasks and a singleton TaskManager that shows them one at a time. enqueueTask adds
 * a task once and, if nothing is showing, picks one and calls its onShow on the main thread. A
 * shown task stays queued as currentTask until BaseTask.onHide calls releaseTask. releaseTask
 * removes it and picks the next task, preferring queued tasks with the same tag before it compares
 * priorities. cancelTask removes a waiting task directly but sends the current task through
 * onHide. Queue and currentTask access is guarded by lock.
 */
package com.cmcm.freevpn.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.ui.view.MainConnectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Task shown as a popup, scheduled one at a time by {@link TaskManager}.
 */
public interface PopupTask {
    /**
     * Called by {@link TaskManager} when this task needs to be displayed.
     * Implement this method to show any UI elements.
     */
    public void onShow();

    /**
     * Called by {@link TaskManager} to cancel this task.
     */
    public void onHide();

    /**
     * After a task is released, pickNextTask shows queued tasks with an equal tag before any
     * others. May be null, as in BaseTask.
     */
    public abstract String getTag();

    /**
     * Higher values are shown first, and ties keep queue order. The built-in values run from 100
     * to 600, and BaseTask returns 0.
     */
    public abstract int getPriority();

    /**
     * This abstract class implements basic structure of {@link PopupTask}
     */
    public static abstract class BaseTask implements PopupTask {
        public void onShow() {
        }

        /**
         * Final, so every subclass reports completion to TaskManager. releaseTask ignores the call
         * unless this task is the one currently showing.
         */
        public final void onHide() {
            TaskManager.getInstance().releaseTask(this);
        }

        public String getTag() {
            return null;
        }

        public int getPriority() {
            return 0;
        }

    }

    static class FallbackTask extends BaseTask {
        public final static String TAG = FallbackTask.class.getSimpleName();

        public final String getTag() {
            return TAG;
        }
    }

    static class IdleTask extends BaseTask {
        public final static String TAG = IdleTask.class.getSimpleName();

        public final String getTag() {
            return TAG;
        }
    }

    static class DefaultTask extends BaseTask {
        public final static String TAG = DefaultTask.class.getSimpleName();

        public final String getTag() {
            return TAG;
        }
    }

    /**
     * Connection task which will be used to automatically start connecting.
     */
    static class ConnectionTask extends BaseTask {
        public final static String TAG = ConnectionTask.class.getSimpleName();

        /**
         * Set to null after the first onShow, so the task stops holding the view and a repeated
         * onShow cannot reconnect it.
         */
        private MainConnectionView view = null;

        public ConnectionTask(MainConnectionView view) {
            this.view = view;
        }

        @Override
        public final void onShow() {
            super.onShow();
            if (this.view != null) {
                MainConnectionView connectionView = this.view;
                // Connects only when VpnStateNames reports the view's state as final. A missing
                // region is filled from RegionManager's best profile, and if that is also null no
                // connection starts.
                if (VpnStateNames.isFinalState(connectionView.connectionState)) {
                    connectionView.stopRequested = false;
                    if (connectionView.region == null) {
                        connectionView.region = RegionManager.INSTANCE.getBestProfile();
                    }
                    if (connectionView.region != null) {
                        connectionView.startConnect(21, 8, connectionView.region.name,
                                connectionView.region.code);
                    }
                }
                this.view = null;
            }
            // This task is the current one, so cancelTask calls onHide. onHide releases it and
            // moves the queue on, which makes the task one-shot.
            TaskManager.getInstance().cancelTask(this);
        }

        public final String getTag() {
            return TAG;
        }

        public final int getPriority() {
            return 300;
        }
    }

    static class NormalPriorityTask extends BaseTask {
        public final static String TAG = NormalPriorityTask.class.getSimpleName();

        public final String getTag() {
            return TAG;
        }

        public final int getPriority() {
            return 300;
        }
    }

    static class LowPriorityTask extends BaseTask {
        public final static String TAG = LowPriorityTask.class.getSimpleName();

        public final String getTag() {
            return TAG;
        }

        public final int getPriority() {
            return 200;
        }
    }

    /** The daily check-in popups (DailyCheckInDialog, CheckedDialog) share this tag. */
    static class CheckInTask extends BaseTask {
        public final static String TAG = CheckInTask.class.getSimpleName();

        public final String getTag() {
            return TAG;
        }

        public final int getPriority() {
            return 100;
        }
    }

    static class HighPriorityTask extends BaseTask {
        public final static String TAG = HighPriorityTask.class.getSimpleName();

        public final String getTag() {
            return TAG;
        }

        public final int getPriority() {
            return 600;
        }
    }

    class TaskManager {
        private static final String TAG = TaskManager.class.getSimpleName();
        /**
         * 任务队列
         */
        public List<PopupTask> tasks;

        /**
         * Set once onShow has been triggered and cleared by releaseTask. The task also stays in
         * tasks while it is current. While it is non-null, showNextTask does nothing.
         */
        public PopupTask currentTask; // 当前显示的task
        private PopupTask defaultTask;

        /**
         * Shared instances that the set...Enabled methods add or cancel. Because the same object
         * is reused, enabling twice queues it only once.
         */
        private PopupTask idleTask;
        private PopupTask lowPriorityTask;
        private PopupTask normalPriorityTask;
        private PopupTask highPriorityTask;
        private static TaskManager instance = null;

        /**
         * Guards tasks and currentTask. releaseTask holds it while calling showNextTask and
         * pickNextTask, which lock again; Java monitors are reentrant, so this does not deadlock.
         */
        public final Object lock;

        public static synchronized TaskManager getInstance() {
            if (instance == null) {
                instance = new TaskManager();
            }
            return instance;
        }

        private TaskManager() {
            this.tasks = new ArrayList<PopupTask>();
            this.currentTask = null;
            this.lock = new Object();
            this.idleTask = new IdleTask();
            this.defaultTask = new DefaultTask();
            this.lowPriorityTask = new LowPriorityTask();
            this.normalPriorityTask = new NormalPriorityTask();
            this.highPriorityTask = new HighPriorityTask();
        }

        public final boolean hasCurrentTask() {
            synchronized (this.lock) {
                if (this.currentTask != null) {
                    return true;
                }
            }
            return false;
        }

        public final void setIdleTaskEnabled(boolean enabled) {
            if (enabled) {
                enqueueTask(this.idleTask);
            } else {
                cancelTask(this.idleTask);
            }
        }

        public final void setDefaultTaskEnabled(boolean enabled) {

            if (enabled) {
                enqueueTask(this.defaultTask);
            } else {
                cancelTask(this.defaultTask);
            }
        }

        public final void setLowPriorityTaskEnabled(boolean enabled) {
            if (enabled) {
                enqueueTask(this.lowPriorityTask);
            } else {
                cancelTask(this.lowPriorityTask);
            }
        }

        public final void setNormalPriorityTaskEnabled(boolean enabled) {
            if (enabled) {
                enqueueTask(this.normalPriorityTask);
            } else {
                cancelTask(this.normalPriorityTask);
            }
        }

        public final boolean containsTask(PopupTask task) {
            boolean contained;
            synchronized (this.lock) {
                contained = this.tasks.contains(task);
            }
            return contained;
        }

        /**
         * 将任务加到tasks队列
         */
        public final void enqueueTask(PopupTask task) {
            // Duplicates are skipped, compared by equals, which is identity for these classes.
            // showNextTask(null) then picks by priority alone and returns at once if a task is
            // already showing.
            synchronized (this.lock) {
                if (!this.tasks.contains(task)) {
                    this.tasks.add(task);
                }
            }
            showNextTask(null);
        }

        /**
         * 撤除一个任务
         */
        public final void cancelTask(PopupTask task) {
            // Null is ignored. A queued task that is not current is simply removed. The current
            // task is not removed here: its onHide runs on the main thread, directly or posted,
            // and for a BaseTask that releases it.
            if (task != null) {
                boolean isCurrent;
                synchronized (this.lock) {
                    if (this.currentTask == task) {
                        isCurrent = true;
                    } else {
                        isCurrent = false;
                    }
                    if (!isCurrent) {
                        removeFromQueue(task);
                    }
                }
                if (isCurrent) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        task.onHide();
                    } else {
                        final PopupTask popupTask = task;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                popupTask.onHide();
                            }
                        });
                    }
                }
            }
        }

        /**
         * 完成一个任务
         */
        public final void releaseTask(PopupTask task) {

            // Only the current task is released. For any other task, the following showNextTask
            // returns at once because currentTask is still set. Nothing happens when no task is
            // showing.
            String lastTag = null;
            synchronized (this.lock) {
                if (this.currentTask != null) {
                    if (currentTask == task) {
                        final PopupTask my = currentTask;
                        removeFromQueue(currentTask);
                        lastTag = my.getTag();
                        currentTask = null;
                    }
                    showNextTask(lastTag);
                }
            }
        }

        /**
         * 从queue移除一个任务
         */
        private void removeFromQueue(PopupTask task) {
            synchronized (this.lock) {
                if (this.tasks.contains(task)) {
                    this.tasks.remove(task);
                }
            }
        }

        /**
         * 从队列找出一个新的执行任务
         */
        private PopupTask pickNextTask(String lastTag) {

            // With an empty lastTag, returns the highest priority, earliest on ties. Otherwise a
            // task tagged lastTag replaces a candidate without that tag whatever the priorities.
            // Priority is compared only between two matching or two non-matching tasks. Example:
            // for the queue [NormalPriorityTask 300, CheckInTask 100], lastTag "CheckInTask" picks
            // CheckInTask and lastTag null picks NormalPriorityTask. An empty queue returns null.
            final PopupTask task;
            synchronized (this.lock) {
                PopupTask nextTask;
                nextTask = null;
                for (PopupTask cur : tasks) {
                    if (nextTask == null) {
                        nextTask = cur;
                    }
                    if (TextUtils.isEmpty(lastTag)) {
                        if (cur.getPriority() > nextTask.getPriority()) {
                            nextTask = cur;
                        }
                    } else {
                        if (lastTag.equals(cur.getTag())
                                && !lastTag.equals(nextTask.getTag())) {
                            nextTask = cur;
                        } else if (lastTag.equals(cur.getTag())
                                && lastTag.equals(nextTask.getTag())) {
                            if (cur.getPriority() > nextTask.getPriority()) {
                                nextTask = cur;
                            }
                        } else if (!lastTag.equals(cur.getTag())
                                && !lastTag.equals(nextTask.getTag())) {
                            if (cur.getPriority() > nextTask.getPriority()) {
                                nextTask = cur;
                            }
                        }
                    }
                }
                task = nextTask;
            }
            return task;
        }

        /**
         * 选着下一个任务
         */
        private void showNextTask(final String lastTag) {

            final PopupTask task;
            synchronized (this.lock) {
                // currentTask is claimed inside the lock before onShow runs, so a concurrent call
                // cannot start a second task.
                if (this.currentTask != null) {
                    return;
                }
                task = pickNextTask(lastTag);
                if (task != null) {
                    this.currentTask = task;
                }
            }
            if (task == null) {
                return;
            }
            // onShow runs on the main thread: directly if the caller is already there, otherwise
            // posted, in which case it may run after this method returns.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                task.onShow();
            } else {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        task.onShow();
                    }
                });
            }
        }
    }
}
