/*
 * Runnable whose run calls the task's onHide. For a BaseTask this releases it from TaskManager and
 * lets the queue advance.
 */
package com.cmcm.freevpn.ui;

public final class DeactivateTaskRunnable2 implements Runnable {
    final PopupTask task;
    final PopupTask.TaskManager taskManager;

    public DeactivateTaskRunnable2(PopupTask.TaskManager manager, PopupTask task) {
        this.taskManager = manager;
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.onHide();
    }
}
