/*
 * Runs a BackgroundTask as a Runnable and logs any Exception it throws to FileLog instead of
 * letting it end the thread; Errors still propagate.
 */
package g.channel.union;

final class TaskRunner implements Runnable {
	final BackgroundTask task;

	TaskRunner(BackgroundTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			task.run();
		} catch (Exception e) {
			FileLog.logThrowable(e);
		}
	}
}
