package net.fenbevo.verify.ui;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20161018;
import net.fenbevo.verify.internal.VerifyPlugin;

import org.fenbevo.core.net.util.LinkUtils;
import org.fenbevo.core.usagedata.IUsageDataSampler;

public final class VerifyUI20141031 {

    /**
     * Checks license validity, invokes an action, and reacts to the validity.
     * 
     * @param featureKey
     *            the key of the feature to verify
     * @param actionName
     *            the name of the action being verified
     * @param requiredStatus
     *            the required license status, represented as a bitmask of
     *            validity codes
     * @param onValid
     *            the runnable to execute when license check passes, or
     *            <code>null</code> if unneeded
     * @param onInvalid
     *            the listener to notify when license check fails, or
     *            <code>null</code> if unneeded
     * @see VerifyEngine20161018
     */
    public static void runAction20141031(final String featureKey,
            final String actionName, final int requiredStatus, final Runnable onValid,
            final IVerifyListener onInvalid) {
        // Validity requires both a severity of 0 and at least one bit shared with requiredStatus;
        // a matching code with a non-zero severity is treated as invalid.
        VerifyEngine20161018.verify20161018(featureKey, actionName, requiredStatus, new IVerifyListener() {
            public void notifyValidity(IValidity validity) {
                if (validity.getSeverity() == 0
                        && (validity.getCode() & requiredStatus) != 0) {

                    // Either callback may be null, in which case that outcome is silently dropped.
                    if (onValid != null)
                        onValid.run();

                } else {
                    // The caller receives the engine's validity unchanged, so it can inspect the
                    // code and severity itself.
                    if (onInvalid != null)
                        onInvalid.notifyValidity(validity);
                }
            }
        }, 0);
    }



    public static void goToBuyPage() {
        FenbeVoNet.gotoURL(true, LinkUtils.getLinkByLanguage(true,true,  "/fenbevo/buy/"));
    }

    public static IUsageDataSampler getUsageDataCollector() {
        VerifyPlugin plugin = VerifyPlugin.getDefault();
        // Falls back to the null sampler when the plugin is not running, so callers never receive
        // null.
        return plugin == null ? IUsageDataSampler.NULL
                : plugin.getUsageDataCollector();
    }

}
