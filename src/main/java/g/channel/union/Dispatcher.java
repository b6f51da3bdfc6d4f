/*
 * Tracks in-flight OkHttp calls and caps running async calls at 64 overall and 5 per host.
 * executed records sync calls and finishedSync removes them. Async calls move from ready to
 * running in promoteCalls and leave through finishedAsync. The deques are touched only while
 * holding the instance lock.
 */
package g.channel.union;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;
import okhttp3.internal.connection.RealCall;

public final class Dispatcher {
    private ExecutorService executorService;
    private Runnable idleCallback;
    private int maxRequests = 64;
    private int maxRequestsPerHost = 5;
    private final Deque<RealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();
    private final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();
    private final Deque<RealCall> runningSyncCalls = new ArrayDeque<>();

    public synchronized ExecutorService executorService() {
        if (this.executorService == null) {
            // Created lazily under the lock, with no core threads, no upper bound and a
            // SynchronousQueue. Each execute therefore hands off to an idle thread or starts a new
            // one, and idle threads end after 60 seconds. Concurrency limits come from
            // promoteCalls, not from this pool.
            this.executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), Util.threadFactory("OkHttp Dispatcher", false));
        }
        return this.executorService;
    }

    /**
     * Must run with the lock held, as finish does. It skips a ready call whose host is at the
     * limit rather than stopping there. With five calls running for host A, a queued A call waits
     * while a B call behind it starts.
     */
    private void promoteCalls() {
        if (this.runningAsyncCalls.size() < this.maxRequests && !this.readyAsyncCalls.isEmpty()) {
            Iterator<RealCall.AsyncCall> i = this.readyAsyncCalls.iterator();
            while (i.hasNext()) {
                RealCall.AsyncCall next = i.next();
                if (runningCallsForHost(next) < this.maxRequestsPerHost) {
                    i.remove();
                    this.runningAsyncCalls.add(next);
                    executorService().execute(next);
                }
                if (this.runningAsyncCalls.size() >= this.maxRequests) {
                    return;
                }
            }
        }
    }

    private int runningCallsForHost(RealCall.AsyncCall asyncCall) {
        int result = 0;
        Iterator<RealCall.AsyncCall> it = this.runningAsyncCalls.iterator();
        while (it.hasNext()) {
            if (it.next().getHost().equals(asyncCall.getHost())) {
                result++;
            }
        }
        return result;
    }

    synchronized void executed(RealCall call) {
        this.runningSyncCalls.add(call);
    }

    void finishedAsync(RealCall.AsyncCall asyncCall) {
        finish(this.runningAsyncCalls, asyncCall, true);
    }

    void finishedSync(RealCall call) {
        finish(this.runningSyncCalls, call, false);
    }

    private <T> void finish(Deque<T> deque, T call, boolean promote) {
        int runningCallsCount;
        Runnable runnable;
        synchronized (this) {
            // Throws if the call was already finished or never registered, so each call must be
            // finished exactly once.
            if (!deque.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
            if (promote) {
                promoteCalls();
            }
            runningCallsCount = runningCallsCount();
            runnable = this.idleCallback;
        }
        // the idle callback runs outside the lock
        if (runningCallsCount == 0 && runnable != null) {
            runnable.run();
        }
    }

    public synchronized int runningCallsCount() {
        return this.runningAsyncCalls.size() + this.runningSyncCalls.size();
    }
}
