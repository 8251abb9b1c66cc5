/*
 * Decides whether a licence key or an account subscription covers a request, and reports the
 * result to listeners as an IValidity. verify merges overlapping requests into one
 * VerificationJob. That job loads the properties file and finds the validity through
 * checkValidity: first the stored key through verifyKey, then the signed-in account through
 * checkSubscription. If UI is allowed and the required bits are missing, it shows dialogs on the
 * display thread. It then notifies both request listeners and global listeners. The result is
 * cached in sessionValidity for later requests that do not skip the cache.
 */
package net.fenbevo.verify.internal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.internal.legacy.FenbeVoLicenseVerifier;
import net.fenbevo.verify.internal.legacy.LegacyLicenseVerifierUtil;
import net.fenbevo.verify.internal.legacy.LegacyValidity;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The licence verification engine behind every VerifyEngine class. A request runs as a
 * VerificationJob; a request made while one runs joins it. The licensee, the licence key and the
 * signed-in account are kept in ".poem37" in the plug-in's state location.
 */
public class LicenseVerifier {

    private static final String DATA_FILE = ".poem37"; //$NON-NLS-1$

    private static final String LICENSED_TO = "TimeSmilesInMyHand"; //$NON-NLS-1$

    private static final String LICENSE_KEY = "WalkingInTheMorning"; //$NON-NLS-1$

    /**
     * The cached answer of the licence server about the account's subscription.
     */
    private static final String SUBSCRIPTION = "ThisDawn"; //$NON-NLS-1$

    /**
     * A trimmed key of any other length is never decoded and fails with 8192 without the licence
     * server being asked; only the first HEADER_LENGTH characters go to LicenseKeyHeader.decode.
     */
    private static final int LICENSE_KEY_LENGTH = 225;

    private static final int HEADER_LENGTH = 12;

    /**
     * Delay in milliseconds before the verifying dialog shows, so a quick check shows none.
     */
    private static final int VERIFYING_DIALOG_DELAY = 500;

    /**
     * True once the user has seen the account's subscription; a new sign-in clears it, and the
     * server is then asked again.
     */
    static boolean subscriptionVerified = false;

    private static LicenseVerifier instance = null;

    private final List<IVerifyListener> listeners = new ArrayList<IVerifyListener>();

    private VerificationJob currentJob = null;

    /**
     * The validity found in this session, reused by requests that do not skip the cache.
     */
    private IStatus sessionValidity = null;

    private LicenseVerifier() {
    }

    /**
     * Creates the single instance lazily; the method is synchronized so that two threads calling
     * it at once receive the same object.
     */
    public static synchronized LicenseVerifier getInstance() {
        if (instance == null)
            instance = new LicenseVerifier();
        return instance;
    }

    /**
     * The shorter overloads fill in null feature key, null action name and style 0, so nothing is
     * skipped; without a listener, only the global listeners hear the result.
     */
    public void verify(int requiredStatus) {
        verify(null, null, requiredStatus, null, 0);
    }

    public void verify(int requiredStatus, IVerifyListener listener) {
        verify(null, null, requiredStatus, listener, 0);
    }

    public void verify(int requiredStatus, IVerifyListener listener, int style) {
        verify(null, null, requiredStatus, listener, style);
    }

    public void verify(String actionName, int requiredStatus, IVerifyListener listener, int style) {
        verify(null, actionName, requiredStatus, listener, style);
    }

    /**
     * Joins the running verification, or schedules a new one with the given style.
     */
    public synchronized void verify(String featureKey, String actionName, int requiredStatus,
            IVerifyListener listener, int style) {
        // A joining request ORs in its required bits and adds its listener, but the running job
        // keeps the style of the request that created it.
        boolean join = currentJob != null;
        if (!join)
            currentJob = new VerificationJob(style);
        // The request is added before schedule, so the new job never runs without its first
        // request; the lock on this instance orders this step against notifyListeners clearing
        // currentJob.
        currentJob.add(featureKey, actionName, requiredStatus, listener);
        if (!join)
            currentJob.schedule();
    }

    public void addVerifyListener(IVerifyListener listener) {
        synchronized (listeners) {
            // A listener added twice is still kept once, and notifyListeners merges it with the
            // request listeners, so it hears each result once.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeVerifyListener(IVerifyListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static boolean hasValidity(IStatus validity, int code) {
        // True when any bit of code is set: 6 accepts either licence bit and 7 also accepts a
        // subscription. A null validity or a code of 0 gives false, so a required status of 0 is
        // never met.
        return validity != null && (validity.getCode() & code) != 0;
    }

    /**
     * Reads the licence server's answer about a subscription, "uid;expiry time in milliseconds":
     * 1 while active, 2048 once expired, 4096 when the answer is not this user's or unreadable.
     */
    public static int parseExpiration(String expiration, String uid) {
        long expireDate = parseExpireDate(expiration, uid);
        // For uid "u1", the answer "u1;5000" gives 5000, which is already past, so the result is
        // 2048; "u2;5000", "u1;abc" or text with no semicolon give 0, so the result is 4096.
        if (expireDate == 0)
            return 4096;
        return expireDate > System.currentTimeMillis() ? 1 : 2048;
    }

    /**
     * The expiry time of the answer in milliseconds, or 0 when it has none for this user.
     */
    public static long parseExpireDate(String expiration, String uid) {
        if (expiration == null || uid == null)
            return 0;
        int separator = expiration.indexOf(';');
        // The part before the first semicolon must equal uid exactly, so an answer cached for
        // another account counts as none.
        if (separator < 0 || !uid.equals(expiration.substring(0, separator)))
            return 0;
        try {
            return Long.parseLong(expiration.substring(separator + 1).trim());
        } catch (NumberFormatException e) {
            // An expiry of 0 itself also reads as no answer.
            return 0;
        }
    }

    private static File getDataFile() {
        return new File(Platform.getStateLocation(Platform.getBundle(VerifyPlugin.PLUGIN_ID))
                .toFile(), DATA_FILE);
    }

    private static Properties loadData() {
        Properties data = new Properties();
        File file = getDataFile();
        // A missing file gives empty properties, so a first run looks like one with no key and no
        // signed-in account.
        if (file.isFile()) {
            try {
                InputStream stream = new BufferedInputStream(new FileInputStream(file), 1024);
                try {
                    data.load(stream);
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                // unreadable data counts as none
            }
        }
        return data;
    }

    private static void saveData(Properties data) {
        try {
            FileOutputStream stream = new FileOutputStream(getDataFile());
            try {
                data.store(stream, null);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // A failed write is only logged; the caller's properties keep the change in memory for
            // the rest of the job.
            VerifyPlugin.getDefault().getLog().log(new Status(IStatus.ERROR,
                    VerifyPlugin.PLUGIN_ID, e.getMessage(), e));
        }
    }

    /**
     * A legacy key is refused with the message naming its product; a current key is read from
     * its header and then confirmed by the licence server.
     */
    private static IStatus verifyKey(String licensedTo, String licenseKey) {
        // Legacy keys are checked first, so they never reach the licence server; the error code
        // combines 8192 with the legacy status's own bits.
        IStatus legacy = LegacyLicenseVerifierUtil.verifyLicenseKey(licenseKey);
        if (legacy instanceof LegacyValidity) {
            return new Validity(IStatus.ERROR, VerifyPlugin.PLUGIN_ID, 8192 | legacy.getCode(),
                    LegacyLicenseVerifierUtil.getNotificationText(((LegacyValidity) legacy)
                            .getLegacyVersion()), null, licensedTo, null);
        }
        // After trimming, only a key of exactly 225 characters has its header read.
        String key = FenbeVoLicenseVerifier.trimLicenseKey(licenseKey);
        LicenseKeyHeader header = null;
        int code = 0;
        if (key.length() == LICENSE_KEY_LENGTH) {
            header = LicenseKeyHeader.decode(key.substring(0, HEADER_LENGTH));
            // A type letter "A" gives 2, a Pro licence, and "B" gives 4, a Plus licence; any other
            // letter leaves the code at 0.
            if ("A".equals(header.getLicenseType())) //$NON-NLS-1$
                code = 2;
            else if ("B".equals(header.getLicenseType())) //$NON-NLS-1$
                code = 4;
        }
        // Because of the short-circuit, the server is asked only when the header has a known type;
        // a refusal keeps the decoded header in the error result.
        if (code == 0 || !FenbeVoNet.confirmLicense(licensedTo, licenseKey)) {
            return new Validity(IStatus.ERROR, VerifyPlugin.PLUGIN_ID, 8192,
                    Messages.LicenseInputDialog_InvalidLicenseKeyErrorMessage, null, licensedTo,
                    header);
        }
        return new Validity(IStatus.OK, VerifyPlugin.PLUGIN_ID, code, null, null, licensedTo,
                header);
    }

    /**
     * Verifies a licence for its requests, shows the licence dialogs when the UI is allowed, and
     * notifies every listener once.
     */
    public class VerificationJob extends Job {

        /**
         * Read by canceling on another thread so that it can close whatever dialog the job has
         * open.
         */
        Window currentDialog = null;

        /**
         * Feature keys and action names are gathered from every request that joined this job, in
         * the order they arrived.
         */
        final List<String> featureKeys = new ArrayList<String>();

        final List<String> actionNames = new ArrayList<String>();

        private final List<IVerifyListener> requestListeners = new ArrayList<IVerifyListener>();

        /**
         * The OR of every joined request's required bits; a validity satisfies the job when it has
         * any one of them.
         */
        int requiredStatus = 0;

        final int style;

        /**
         * Replaced as the dialogs move on; the value held when run ends is the one notifyListeners
         * hands out.
         */
        IStatus validity = null;

        /**
         * Set by checkSubscription from the stored "user"; uid is set to the same value.
         */
        String user = null;

        String uid = null;

        String expiration = null;

        String subscriptionExpireDate = null;

        VerificationJob(int style) {
            super(Messages.verifyJob_name);
            this.style = style;
        }

        void add(String featureKey, String actionName, int requiredStatus,
                IVerifyListener listener) {
            if (featureKey != null)
                featureKeys.add(featureKey);
            if (actionName != null)
                actionNames.add(actionName);
            this.requiredStatus |= requiredStatus;
            if (listener != null)
                requestListeners.add(listener);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Style bit 4, STARTUP, only changes the progress message.
            monitor.beginTask((style & 4) != 0 ? Messages.verifyJob_startup_message
                    : Messages.verifyJob_message, IProgressMonitor.UNKNOWN);
            IWorkbench workbench = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench()
                    : null;
            Display display = workbench == null ? null : workbench.getDisplay();
            try {
                Properties data = loadData();
                // UI needs SKIP_UI (bit 2) to be clear, a running workbench and a display that is
                // not disposed.
                boolean ui = (style & 2) == 0 && display != null && !display.isDisposed();
                // A one-element array, so that the verifying runnable on the display thread can
                // see when the check has ended.
                boolean[] verifying = { true };
                Runnable showVerifying = new ShowVerifyingStatusRunnable(this, verifying,
                        workbench, monitor);
                if (ui)
                    display.asyncExec(new TimerExecRunnable(this, display,
                            VERIFYING_DIALOG_DELAY, showVerifying));
                monitor.subTask(Messages.verifyJob_checkValidity_name);
                validity = checkValidity(data, (style & 1) != 0);
                // Cleared before the timer is issued again with -1, so a verifying runnable that
                // runs late sees the check as finished.
                verifying[0] = false;
                if (ui) {
                    // These run in order on the display thread: the verifying timer is handled
                    // first, then any open dialog is closed, before the licence dialogs may start.
                    syncExec(display, new TimerExecRunnable(this, display, -1, showVerifying));
                    syncExec(display, new CloseCurrentDialogRunnable(this));
                }
                if (ui && !monitor.isCanceled() && !hasValidity(validity, requiredStatus))
                    showLicenseDialogs(workbench, display, data, monitor);
            } finally {
                // Runs in finally, so listeners are told the result even when a display-thread
                // call has failed and thrown out of run.
                notifyListeners(display);
                monitor.done();
            }
            // The job itself always reports success; the licence outcome reaches callers only
            // through the listeners.
            return Status.OK_STATUS;
        }

        @Override
        protected void canceling() {
            // Copied into a local, because the job thread may replace or clear the field while
            // this runs.
            Window dialog = currentDialog;
            if (dialog != null && PlatformUI.isWorkbenchRunning()) {
                Display display = PlatformUI.getWorkbench().getDisplay();
                // Closing the dialog lets the job's blocked syncExec return, after which the job's
                // loops see the cancelled monitor and stop.
                display.asyncExec(new CloseDialogRunnable(this, display, dialog));
            }
        }

        private IStatus checkValidity(Properties data, boolean skipCache) {
            // Without SKIP_CACHE, a validity found earlier in this session is reused, even an
            // error, with no file or server access.
            if (!skipCache && sessionValidity != null)
                return sessionValidity;
            String licensedTo = data.getProperty(LICENSED_TO);
            String licenseKey = data.getProperty(LICENSE_KEY);
            IStatus result;
            // A key is checked only when both the licensee and the key are stored; otherwise the
            // result starts as an 8192 error with no message.
            if (licensedTo != null && licenseKey != null)
                result = verifyKey(licensedTo, licenseKey);
            else
                result = new Validity(IStatus.ERROR, VerifyPlugin.PLUGIN_ID, 8192, null, null,
                        null, null);
            // Only when neither licence bit is set is the subscription asked. It replaces the key
            // result if it is active, or if no key is stored. For example, an invalid key with an
            // expired subscription keeps the key's error message.
            if (!hasValidity(result, 6)) {
                IStatus subscription = checkSubscription(data, skipCache);
                if (subscription != null && (hasValidity(subscription, 1) || licenseKey == null))
                    result = subscription;
            }
            // Errors are cached as well, so later requests without SKIP_CACHE get the same error
            // until something forces a fresh check.
            sessionValidity = result;
            return result;
        }

        /**
         * Asks the licence server for the signed-in account's subscription; null when no account
         * is signed in.
         */
        private IStatus checkSubscription(Properties data, boolean skipCache) {
            user = data.getProperty("user"); //$NON-NLS-1$
            uid = user;
            String token = data.getProperty("token"); //$NON-NLS-1$
            // Without both a stored user and a token, no account counts as signed in, and the
            // caller keeps its key result.
            if (user == null || token == null)
                return null;
            // The server is asked on a forced check or while subscriptionVerified is false. A null
            // answer deletes the cached answer, so a lost subscription is not read back later, and
            // the file is saved after every query.
            if (skipCache || !subscriptionVerified) {
                String answer = FenbeVoNet.requestSubscription(user, token);
                if (answer == null)
                    data.remove(SUBSCRIPTION);
                else
                    data.setProperty(SUBSCRIPTION, answer);
                saveData(data);
            }
            expiration = data.getProperty(SUBSCRIPTION);
            int code = parseExpiration(expiration, uid);
            String message = code == 2048 ? Messages.LicenseInputDialog_SubscriptionExpiredErrorMessage
                    : Messages.LicenseInputDialog_NotSubscribedErrorMessage;
            // Only code 1 is OK. An expired answer carries the expired message, and every other
            // case carries the not-subscribed message.
            return new Validity(code == 1 ? IStatus.OK : IStatus.ERROR, VerifyPlugin.PLUGIN_ID,
                    code, code == 1 ? null : message, null, user, null);
        }

        /**
         * Shows the licence dialog until the licence is enough, the user leaves it or the request
         * is cancelled.
         */
        private void showLicenseDialogs(final IWorkbench workbench, Display display, Properties data,
                IProgressMonitor monitor) {
            // A Plus licence that the request does not accept gets a message before the licence
            // dialog shows.
            if (hasValidity(validity, 4) && (requiredStatus & 4) == 0) {
                syncExec(display, new Runnable() {
                    public void run() {
                        new ShowCloseMessageRunnable(VerificationJob.this, getParentShell(workbench))
                                .run();
                    }
                });
            }
            // The loop stops as soon as the validity gains a required bit, or when the job is
            // cancelled.
            while (!monitor.isCanceled() && !hasValidity(validity, requiredStatus)) {
                int[] target = { -1 };
                syncExec(display, new ShowLicenseInfoRunnable(this, workbench, target));
                // The dialog's choice comes back through target. 6 leads to key entry and 1 to the
                // subscription; any other value, including the untouched -1, ends the dialogs.
                if (target[0] == 6)
                    enterLicenseKey(workbench, display, data, monitor);
                else if (target[0] == 1)
                    showSubscription(workbench, display, data, monitor);
                else
                    return;
            }
        }

        private void enterLicenseKey(IWorkbench workbench, Display display, Properties data,
                IProgressMonitor monitor) {
            String errorMessage = null;
            // The dialog edits a copy: the data keeps a key only once it is valid.
            Properties input = new Properties();
            input.putAll(data);
            while (!monitor.isCanceled()) {
                boolean[] canceled = { false };
                syncExec(display, new ShowLicenseKeyInputRunnable(this, workbench, input, 6,
                        errorMessage, monitor, canceled));
                // "cleared" is handled before the cancel check, so clearing the stored key is
                // saved even if the dialog was left in the same round. The validity is then
                // checked again and the dialog reopens with no error.
                if (input.remove("cleared") != null) { //$NON-NLS-1$
                    data.remove(LICENSED_TO);
                    data.remove(LICENSE_KEY);
                    saveData(data);
                    validity = checkValidity(data, true);
                    errorMessage = null;
                    continue;
                }
                if (canceled[0] || monitor.isCanceled())
                    return;
                IStatus keyValidity = verifyKey(input.getProperty(LICENSED_TO),
                        input.getProperty(LICENSE_KEY));
                // Only a result with a licence bit is stored, so the file never keeps a key the
                // check refused.
                if (hasValidity(keyValidity, 6)) {
                    data.setProperty(LICENSED_TO, input.getProperty(LICENSED_TO));
                    data.setProperty(LICENSE_KEY, input.getProperty(LICENSE_KEY));
                    saveData(data);
                    // Both the job's validity and the session cache take the new result, so later
                    // requests in this session reuse it.
                    validity = sessionValidity = keyValidity;
                    return;
                }
                // The refusal message is shown in the next round of the dialog, which still holds
                // what the user typed.
                errorMessage = keyValidity.getMessage();
            }
        }

        private void showSubscription(IWorkbench workbench, Display display, Properties data,
                IProgressMonitor monitor) {
            // With no stored account, the sign-in dialog comes first. The authentication runnable
            // is given data, and the data is saved only when the sign-in was not cancelled.
            if (data.getProperty("user") == null || data.getProperty("token") == null) { //$NON-NLS-1$ //$NON-NLS-2$
                monitor.subTask(Messages.verifyJob_signIn_name);
                boolean[] canceled = { false };
                syncExec(display, new ShowAuthenticationRunnable(this, workbench, null,
                        canceled, data));
                // A cancelled sign-in returns to showLicenseDialogs, which shows the licence
                // information again while the validity is still not enough.
                if (canceled[0])
                    return;
                saveData(data);
            }
            IStatus subscription = checkSubscription(data, true);
            // A subscription error never replaces a valid licence; an active subscription always
            // replaces the current validity.
            if (hasValidity(subscription, 1) || !hasValidity(validity, 6))
                validity = sessionValidity = subscription;
            syncExec(display, new ShowSubscriptionInfoRunnable(this, workbench, monitor));
        }

        /**
         * Runs on the display thread; a failure there ends the request.
         */
        private void syncExec(Display display, Runnable runnable) {
            Throwable[] exception = new Throwable[1];
            display.syncExec(new CaptureExceptionRunnable(this, runnable, exception));
            // Anything thrown on the display thread is caught and thrown again here in the job
            // thread, which ends run, but its finally still notifies the listeners.
            if (exception[0] != null)
                throw new IllegalStateException(exception[0]);
        }

        private void notifyListeners(Display display) {
            Set<IVerifyListener> notified = new LinkedHashSet<IVerifyListener>();
            synchronized (LicenseVerifier.this) {
                // Clearing currentJob under the same lock as verify means a request that comes in
                // after this point starts a new job rather than joining one that has finished
                // notifying.
                currentJob = null;
                notified.addAll(requestListeners);
            }
            synchronized (listeners) {
                // The LinkedHashSet gives request listeners first, then global ones, and a
                // listener registered both ways is notified once.
                notified.addAll(listeners);
            }
            // A missing or foreign validity, for example when run threw before checkValidity
            // returned, is reported as an 8192 error.
            IValidity result = validity instanceof IValidity ? (IValidity) validity
                    : new Validity(IStatus.ERROR, VerifyPlugin.PLUGIN_ID, 8192, null, null, null,
                            null);
            for (IVerifyListener listener : notified)
                new ValidityNotifier(listener).notifyValidity(result, display);
        }

        Shell getParentShell(IWorkbench workbench) {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            // Prefers the active window, then the first open window, then the display's active
            // shell, which may be null.
            if (window == null && workbench.getWorkbenchWindowCount() > 0)
                window = workbench.getWorkbenchWindows()[0];
            return window != null ? window.getShell() : workbench.getDisplay().getActiveShell();
        }

        static String joinStr(List<String> strings) {
            StringBuilder joined = new StringBuilder();
            for (String string : strings) {
                // For example, ["Gantt", "Chart"] joins to "Gantt, Chart", and an empty list gives
                // "".
                if (joined.length() > 0)
                    joined.append(", "); //$NON-NLS-1$
                joined.append(string);
            }
            return joined.toString();
        }

        boolean hasLicenseOrSubscription() {
            // 7 is the Pro subscription bit together with both licence bits.
            return hasValidity(validity, 7);
        }
    }

    /**
     * Hands a validity to one listener: on the display thread when there is a display, else
     * directly.
     */
    static class ValidityNotifier {

        final IVerifyListener listener;

        ValidityNotifier(IVerifyListener listener) {
            this.listener = listener;
        }

        void notifyValidity(IValidity validity, Display display) {
            // With a live display, listeners run later on the UI thread, after the job has gone
            // on. Otherwise SafeRunner calls them at once, and an exception from one is caught
            // there rather than stopping the loop over listeners.
            if (display != null && !display.isDisposed())
                display.asyncExec(new NotifyValidityRunnable(this, validity));
            else
                SafeRunner.run(new ValidityNotifierSafeRunnable(this, validity));
        }
    }

}
