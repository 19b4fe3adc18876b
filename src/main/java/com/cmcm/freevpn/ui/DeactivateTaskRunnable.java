/*
 * Runnable that calls onHide on the given task. For BaseTask subclasses this releases the task so
 * TaskManager shows the next one.
 */
package com.cmcm.freevpn.ui;

public final class DeactivateTaskRunnable implements Runnable {
    final PopupTask task;
    final PopupTask.TaskManager taskManager;

    public DeactivateTaskRunnable(PopupTask.TaskManager manager, PopupTask task) {
        this.taskManager = manager;
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.onHide();
    }
}
