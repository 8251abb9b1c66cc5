package net.fenbevo.verify;

import net.fenbevo.verify.internal.LicenseVerifier;

/**
 * Static entry to the license verification engine.
 */
public class VerifyEngine20121128 {

    /**
     * Verify the validity in normal way.
     * 
     * @see IValidity
     */
    public static final int NORMAL = 0;

    /**
     * Skip checking local cache.
     */
    public static final int SKIP_CACHE = 1;

    /**
     * Skip all UI action.
     */
    public static final int SKIP_UI = 1 << 1;

    /**
     * This is the verification on startup.
     */
    public static final int STARTUP = 1 << 2;

    /**
     * The verification is an update.
     */
    public static final int UPDATE = 1 << 3;

    /**
     * Verify the validity against the required status.
     * 
     * @param requiredStatus the required validity status.
     * @see IValidity
     */
    public static void verify20121128(int requiredStatus) {
        // Every overload delegates to the instance returned by LicenseVerifier.getInstance(), so
        // listeners and verification state are shared by all callers of this class.
        LicenseVerifier.getInstance().verify(requiredStatus);
    }

    /**
     * Verify the validity against the required status and notify the given listener.
     * 
     * @param requiredStatus the required validity status.
     * @param listener the listener to be notified once the verification is done.
     * @see IValidity
     */
    public static void verify20121128(int requiredStatus, IVerifyListener listener) {
        LicenseVerifier.getInstance().verify(requiredStatus, listener);
    }

    /**
     * Verify the validity against the required status according to the specified level.
     * 
     * @param requiredStatus the required validity status.
     * @param listener the listener to be notified once the verification is done.
     * @param level the verification level flags.
     * @see IValidity
     * @see #NORMAL
     * @see #SKIP_CACHE
     * @see #SKIP_UI
     */
    public static void verify20121128(int requiredStatus, IVerifyListener listener, int level) {
        // level is a bit set; combine flags with OR, for example SKIP_CACHE | SKIP_UI gives 3.
        // NORMAL is 0 and sets no flag.
        LicenseVerifier.getInstance().verify(requiredStatus, listener, level);
    }

    /**
     * Verify the validity for the given action with the normal level.
     * 
     * @param actionTitle The title of the action.
     * @param requiredStatus The statuses required by the action. Use OR for multiple parameters.
     * @param validAction The listener to be notified once the verification is done.
     */
    public static void verify20121128(
            String actionTitle,
            int requiredStatus,
            IVerifyListener validAction) {
        // This overload always passes NORMAL, so it never skips the cache or the UI.
        LicenseVerifier.getInstance().verify(actionTitle, requiredStatus, validAction, NORMAL);
    }

    /**
     * Add a listener to listen for notifications of verification activities.
     * 
     * @param listener The listener to be added.
     */
    public static void addVerifyListener(IVerifyListener listener) {
        // The listener receives every verification notification until it is removed. Owners should
        // call removeVerifyListener when they go away, as AbstractProViewPart20121128 does on
        // dispose.
        LicenseVerifier.getInstance().addVerifyListener(listener);
    }

    /**
     * Remove the specified {@linkplain IVerifyListener} from listening for notifications of verification 
     * activities.
     * 
     * @param listener The listener to be removed.
     */
    public static void removeVerifyListener(IVerifyListener listener) {
        LicenseVerifier.getInstance().removeVerifyListener(listener);
    }

}
