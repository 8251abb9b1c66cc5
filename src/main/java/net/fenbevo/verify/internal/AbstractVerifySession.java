/*
 * Base for runnable verification sessions. Each instance takes the next number from a static
 * counter starting at 0, and that number is its name in debug output. Subclasses supply run and
 * getPolicy, and they must poll isKilled to stop after kill. The sleep helpers set the sleeping
 * flag for the length of the wait.
 */
package net.fenbevo.verify.internal;

public abstract class AbstractVerifySession implements Runnable {

    private static int SESSION_ID = 0;

    public abstract int getPolicy();

    private static boolean DEBUG = VerifyPolicy.DEBUG;

    private int sessionId;
    private boolean dead = false;
    private boolean sleeping = false;

    public AbstractVerifySession() {
        sessionId = SESSION_ID++;
    }

    public void kill() {
        dead = true;
        debug("kill");
    }

    public boolean isKilled() {
        return dead;
    }

    protected String getSessionName() {
        return String.valueOf(sessionId);
    }

    protected void debug(String message) {
        if (DEBUG)
            System.out
                    .println("[session:" + getSessionName() + "] " + message);
    }

    protected void debug(Throwable e) {
        if (DEBUG) {
            System.out.println("[session: " + getSessionName()
                    + "] Exception:");
            e.printStackTrace();
            System.out.println();
        }
    }

    public boolean isSleeping() {
        return sleeping;
    }

    protected void sleep(long time) {
        try {
            sleeping = true;
            // With DEBUG on, every wait is cut to 30 seconds whatever time was asked, so the
            // half-hour and one-hour helpers also wait only 30 seconds.
            Thread.sleep(DEBUG ? 30 * 1000 : time);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is only logged, and the flag is still cleared
            // below.
            debug(e);
        }
        sleeping = false;
    }

    protected void sleepHalfHour() {
        final int HALF_HOUR = 1000 * 60 * 30;
        sleep(HALF_HOUR);
    }

    protected void sleepOneHour() {
        final int ONE_HOUR = 1000 * 60 * 60;
        sleep(ONE_HOUR);
    }

}
