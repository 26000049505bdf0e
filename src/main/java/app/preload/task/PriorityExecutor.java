/*
 * Runs preload tasks on exactly three background threads, taking waiting tasks from a
 * PriorityBlockingQueue ordered by PriorityFutureTask.compareTo. submit wraps each task so the
 * queue can compare it.
 */
package app.preload.task;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {

	public PriorityExecutor() {
        super(3, 3, 0l, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), new PriorityThreadFactory());
    }
	 @Override
     public Future<?> submit(Runnable task) {
    // The cast requires a PreloadTask; any other Runnable throws ClassCastException.
    PriorityFutureTask f = new PriorityFutureTask((PreloadTask) task);
    execute(f);
    return f;
}
	 public static final class PriorityFutureTask extends FutureTask<PreloadDownloader>
     implements Comparable{

		public final PreloadTask task;

		public PriorityFutureTask(PreloadTask preloadTask) {
			super(preloadTask, null);
			this.task = preloadTask;
		}
		// higher priority first; equal priorities run in submission order
		@Override
		public int compareTo(Object another) {
			PriorityFutureTask other = (PriorityFutureTask) another;
			Priority thisPr = task.getPriority();
			Priority thatPr = other.task.getPriority();
			// HIGH against LOW gives 0 - 2 = -2, so the HIGH task sorts ahead.
			return (thisPr == thatPr)? task.getSerial() - other.task.getSerial()
					: thatPr.ordinal() - thisPr.ordinal();
		}
     }
}
