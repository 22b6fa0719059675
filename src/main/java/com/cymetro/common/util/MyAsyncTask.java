/*
 * A small AsyncTask that runs doInBackground on one of two static executors and reports back
 * through one Handler on the main looper. A task moves once from PENDING to RUNNING in executeOn
 * and becomes FINISHED after its callback has run. The FutureTask's callable posts the result when
 * the work ends normally. Its done() hook posts null when the work never got that far. The mPosted
 * flag lets only the first post through, and the mCancelled flag decides whether onPostExecute or
 * onCancelled receives the result.
 */
package com.cymetro.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own AsyncTask. execute() runs network work on a shared pool, executeLocal() runs local
 * database work one task at a time on its own thread. onPreExecute runs on the calling thread;
 * onProgressUpdate, onPostExecute and onCancelled run on the main thread.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Five threads shared by every task started with execute(); a sixth task waits in the queue
     * until a thread is free.
     */
    private static final ExecutorService NETWORK_EXECUTOR = Executors.newFixedThreadPool(5);
    /**
     * A single thread, so tasks started with executeLocal() run one after another in the order
     * they were submitted.
     */
    private static final ExecutorService LOCAL_EXECUTOR = Executors.newSingleThreadExecutor();
    private static Handler sHandler;

    /**
     * volatile because executeOn writes it on the calling thread, finish writes it on the main
     * thread, and getStatus may read it from any thread.
     */
    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set once by the first postResult, whether it comes from call() or from done(), so at most
     * one finish callback is posted per task.
     */
    private final AtomicBoolean mPosted = new AtomicBoolean();
    private Params[] mParams;
    private final FutureTask<Result> mFuture;

    public MyAsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // mParams was assigned before the future was handed to the executor, and that
                // hand-off makes the value visible to this worker thread.
                Result result = doInBackground(mParams);
                postResult(result);
                return result;
            }
        }) {
            @Override
            protected void done() {
                // The work already ended normally and call() posted its result, so there is
                // nothing left to report.
                if (mPosted.get()) {
                    return;
                }
                try {
                    get();
                } catch (ExecutionException e) {
                    if (!isCancelled()) {
                        // An error that is not a cancellation is rethrown on the worker thread,
                        // and the postResult below is then skipped, so neither onPostExecute nor
                        // onCancelled runs.
                        throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                    }
                } catch (InterruptedException | CancellationException e) {
                    // cancelled: no result
                }
                // Cancelled before or while running: onCancelled(null) still comes.
                postResult(null);
            }
        };
    }

    /**
     * synchronized so that two threads calling this at the same moment cannot create two handlers.
     */
    private static synchronized Handler handler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /** Network work. */
    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOn(NETWORK_EXECUTOR, params);
    }

    /** Local database work, one task at a time. */
    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> executeLocal(Params... params) {
        return executeOn(LOCAL_EXECUTOR, params);
    }

    private MyAsyncTask<Params, Progress, Result> executeOn(Executor executor, Params[] params) {
        // Each instance runs once; a second execute or executeLocal throws, whether the task is
        // still running or already finished.
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        // Runs before the work is submitted, so it always completes before doInBackground starts.
        onPreExecute();
        mParams = params;
        executor.execute(mFuture);
        return this;
    }

    private void postResult(final Result result) {
        // getAndSet lets only the first caller through, which covers the race between call() and
        // done().
        if (mPosted.getAndSet(true)) {
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(Result result) {
        // A cancel that lands after doInBackground has returned, but before this message runs,
        // still routes the real result to onCancelled.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so done() and finish() already see the
        // task as cancelled; it stays set even when the future had already completed and cancel
        // returns false.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /** From doInBackground: onProgressUpdate gets values on the main thread unless cancelled. */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Checked only at publish time; an update that was already posted still runs if cancel
        // comes afterwards.
        if (!isCancelled()) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }
}
