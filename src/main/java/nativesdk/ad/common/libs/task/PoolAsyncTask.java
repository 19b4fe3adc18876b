/*
 * Runs one background computation on a shared cached thread pool and hands its result back through
 * a static Handler, in the style of Android's AsyncTask. execute moves the task from PENDING to
 * RUNNING, calls onPreExecute on the caller's thread, and submits mFuture. Its Callable, mWorker,
 * calls doInBackground2 on a pool thread and posts the result. The handler then calls onCancelled
 * or onPostExecute on its looper thread and marks the task FINISHED. mTaskInvoked lets
 * mFuture.done post only when the worker never ran, so a worker that ran posts one message itself.
 */
package nativesdk.ad.common.libs.task;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PoolAsyncTask<Params, Progress, Result> {
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Created with the no-argument Handler constructor when the class is loaded, so it binds to
	 * the Looper of that thread. The class must first be used on a looper thread, normally the
	 * main one, and all completion callbacks run there.
	 */
	private static final InternalHandler sHandler = new InternalHandler();
	private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;
	public volatile Status mStatus = Status.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	private final WorkerRunnable<Params, Result> mWorker =
			new WorkerRunnable<Params, Result>() {
				@Override
				public Result call() {
					mTaskInvoked.set(true);
					return postResult(doInBackground2());
				}
			};

	/**
	 * The flag is set before the future is cancelled so that, whichever message arrives, the
	 * handler sees mCancelled and calls onCancelled instead of onPostExecute. Passing true
	 * interrupts a worker that is already running.
	 */
	public final boolean cancel() {
		mCancelled.set(true);

		return mFuture.cancel(true);
	}

	private Result postResult(Result result) {
		@SuppressWarnings("unchecked")
		Message message = sHandler.obtainMessage(1, new AsyncTaskResult<Result>(this, result));
		message.sendToTarget();
		return result;
	}
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link PoolAsyncTask#onPostExecute} or {@link PoolAsyncTask#onCancelled} has finished.
		 */
		FINISHED,
	}
	/**
	 * Must stay after mWorker: field initializers run in order, and reversing them would hand the
	 * FutureTask a null Callable.
	 */
	private final FutureTask<Result> mFuture =
			new FutureTask<Result>(mWorker) {
				@Override
				protected void done() {
					try {
						Result result = get();
						if(!mTaskInvoked.get()) {
							postResult(result);
						}
					} catch (InterruptedException e) {
					} catch (ExecutionException e) {
						throw new RuntimeException("An error occured while executing doInBackground()",
								e.getCause());
					} catch (CancellationException e) {
						if(!mTaskInvoked.get()) {
							postResult(null);
						}
					}
				}
			};

	public final PoolAsyncTask<Params, Progress, Result> execute(Params... params) {
		Executor exec = sDefaultExecutor;
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task has already been executed "
							+ "(a task can be executed only once)");
				default:
					break;
			}
		}

		mStatus = Status.RUNNING;
		onPreExecute();
		mWorker.mParams = params;
		exec.execute(mFuture);

		return this;
	}

	public void onPreExecute() {
	}

	public abstract Result doInBackground2();

	public void onPostExecute(Result result) {
	}

	protected static void finishTask() {
	}

	public void onCancelled() {
	}

	private static final class AsyncTaskResult<Data> {
		final PoolAsyncTask task;
		final Data[] data;

		AsyncTaskResult(PoolAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}


	private static final class InternalHandler extends Handler {
		@Override
		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		public final void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
				case 1:
					if (result.task.mCancelled.get()) {
						result.task.onCancelled();
					} else {
						result.task.onPostExecute(result.data[0]);
					}
					result.task.mStatus = Status.FINISHED;
					break;
				case 2:
					PoolAsyncTask.finishTask();
					break;
			}
		}
	}

	private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params [] mParams;
    }
}
