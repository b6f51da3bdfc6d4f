package g.channel.union;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private AtomicInteger threadCount = new AtomicInteger();
    private boolean daemon;
    private String namePrefix;

    public NamedThreadFactory(String namePrefix, boolean daemon) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Threads are numbered from 1 per factory, for example "pay-1", "pay-2". The counter is
        // atomic, so concurrent calls never share a number.
        int number = this.threadCount.incrementAndGet();
        String threadName = this.namePrefix + "-" + number;
        Thread thread = new Thread(r, threadName);
        // Only the non-daemon case resets the inherited daemon flag and priority. With daemon true,
        // the thread is marked daemon and keeps its inherited priority.
        if (!this.daemon) {
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
        } else {
            thread.setDaemon(true);
        }
        return thread;
    }
}
