package app.interstitial;

//DEFINE EMPTY RUNNABLE
public class EmptyRunnable implements Runnable {
    /**
     * Does nothing when run, for places that need a Runnable.
     */
    public void run() {

    }
}
