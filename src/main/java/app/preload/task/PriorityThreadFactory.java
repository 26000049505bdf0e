/*
 * Supplies the executor's workers, each a background-priority PriorityThread wrapping the
 * runnable.
 */
package app.preload.task;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        return new PriorityThread(r);
    }
}
