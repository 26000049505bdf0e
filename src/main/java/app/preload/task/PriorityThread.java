/*
 * Worker thread that drops to Android background priority before running its task.
 */
package app.preload.task;

import android.os.Process;

public class PriorityThread extends Thread {
	public PriorityThread(Runnable r) {
		super(r);
	}

	@Override
	public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }

}
