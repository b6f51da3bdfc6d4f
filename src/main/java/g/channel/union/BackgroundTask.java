package g.channel.union;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work run off the calling thread; execute() hands it to a shared pool through TaskRunner.
 */
public abstract class BackgroundTask implements Runnable {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final void execute() {
        EXECUTOR.execute(new TaskRunner(this));
    }
}
