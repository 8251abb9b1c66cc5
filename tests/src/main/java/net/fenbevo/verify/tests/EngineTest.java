/*
 * Drives the static verify entry points of the dated VerifyEngine classes with listeners that
 * record what they hear, and expects code 8192 throughout. The tests cover which modes open the
 * licence dialog, a request joining a running one, and when the licence server is asked again.
 * Listeners added with addVerifyListener stay registered across tests until removed, so every test
 * that adds one removes it. CommandTest also uses dismissLicenseDialog.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.VerifyEngine20121128;
import net.fenbevo.verify.VerifyEngine20141031;
import net.fenbevo.verify.VerifyEngine20151108;
import net.fenbevo.verify.VerifyEngine20161018;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog2;
import net.fenbevo.verify.ui.internal.VerifyingDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

public class EngineTest extends UITestCase {

    static void dismissLicenseDialog() {
        final LicenseInfoDialog2 dialog = waitFor(LicenseInfoDialog2.class);
        ui(new Runnable() {
            public void run() {
                dialog.close();
            }
        });
        // Waits on the engine after closing, so a caller's next assertion or verify call does not
        // overlap the run the dialog belonged to.
        waitForEngine();
    }

    /** The feature's licence page, then one "no valid licence" for each listener. */
    @Test
    public void verifyShowsTheFeaturePageAndNotifiesEveryListenerOnce() throws Exception {
        Recorder request = new Recorder();
        Recorder added = new Recorder();
        VerifyEngine20161018.addVerifyListener(added);
        try {
            // Mode 0 with a feature name and description shows the dialog on that feature's page;
            // the Gantt chart description label found below checks this.
            VerifyEngine20161018.verify20161018("Gantt", "Gantt chart", 7, request, 0); //$NON-NLS-1$ //$NON-NLS-2$
            LicenseInfoDialog2 dialog = waitFor(LicenseInfoDialog2.class);
            get(dialog.getShell(), Label.class, Messages.LicenseInfoDialog2_GanttChart_description);
            dismissLicenseDialog();
            IValidity validity = request.only();
            assertEquals(8192, validity.getCode());
            assertNotEquals(IStatus.OK, validity.getSeverity());
            assertEquals(8192, added.only().getCode());
            // Closing the licence dialog must not leave a verifying dialog behind.
            assertNoShell(VerifyingDialog.class);
        } finally {
            // Removing in finally keeps a failed assertion from leaving this listener registered
            // for later tests.
            VerifyEngine20161018.removeVerifyListener(added);
        }
    }

    /** Mode 2: the listener is called and no dialog opens. */
    @Test
    public void skipUiOnlyNotifies() throws Exception {
        Recorder request = new Recorder();
        VerifyEngine20161018.verify20161018("Gantt", null, 7, request, 2); //$NON-NLS-1$
        assertEquals(8192, request.only().getCode());
        assertNoShell(LicenseInfoDialog2.class);
    }

    /**
     * A request made while one runs joins it; a listener that is both a request's and an added one
     * hears once.
     */
    @Test
    public void requestsJoinTheRunningVerification() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        VerifyEngine20161018.addVerifyListener(second);
        try {
            // Mode 1 opens the dialog. The test waits for it, so the second request is made while
            // the first run is still open.
            VerifyEngine20161018.verify20161018("Gantt", null, 3, first, 1); //$NON-NLS-1$
            waitFor(LicenseInfoDialog2.class);
            VerifyEngine20161018.verify20161018("Export", null, 4, second, 2); //$NON-NLS-1$
            // Gives the second request time to reach the engine before the first run is ended.
            sleep(1000);
            dismissLicenseDialog();
            assertEquals(8192, first.only().getCode());
            assertEquals(8192, second.only().getCode());
            // The joined request must not have opened a licence dialog of its own.
            assertNoShell(LicenseInfoDialog2.class);
        } finally {
            VerifyEngine20161018.removeVerifyListener(second);
        }
    }

    /** The session's validity is reused; mode 1 asks the licence server again, mode 8 does not. */
    @Test
    public void theCacheIsReusedUnlessSkipped() throws Exception {
        writeState(".poem37", "TimeSmilesInMyHand", "cache@example.org", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "WalkingInTheMorning", key("A0400")); //$NON-NLS-1$ //$NON-NLS-2$
        String asked = "key of cache@example.org refused"; //$NON-NLS-1$
        Recorder recorder = new Recorder();
        // Flags are combined with OR: 1 | 2 asks the server again without UI, while 8 | 2 below
        // reuses the session's result without UI.
        VerifyEngine20161018.verify20161018(null, null, 7, recorder, 1 | 2);
        assertEquals(8192, recorder.only().getCode());
        assertTrue(output().contains(asked));
        // Clearing the output lets the next step show that 8 | 2 printed nothing.
        clearOutput();
        VerifyEngine20161018.verify20161018(null, null, 7, recorder, 8 | 2);
        assertEquals(8192, recorder.only().getCode());
        assertFalse(output().contains(asked));
        // The output is not cleared again; the step before printed nothing, so any match now comes
        // from this call.
        VerifyEngine20161018.verify20161018(null, null, 7, recorder, 1 | 2);
        assertEquals(8192, recorder.only().getCode());
        assertTrue(output().contains(asked));
    }

    private static void heard(Recorder... recorders) throws InterruptedException {
        for (Recorder recorder : recorders)
            assertEquals(8192, recorder.only().getCode());
    }

    /** Every overload of the earlier engines reaches the engine and its listeners. */
    @Test
    public void earlierEnginesNotifyAsTheCurrentOne() throws Exception {
        Recorder request = new Recorder();
        Recorder added = new Recorder();
        VerifyEngine20121128.addVerifyListener(added);
        // SKIP_UI opens no dialog, so the listeners are checked without dismissing one.
        VerifyEngine20121128.verify20121128(7, request, VerifyEngine20121128.SKIP_UI);
        heard(request, added);
        // With no request listener, only the added one can hear this run.
        VerifyEngine20121128.verify20121128(7);
        dismissLicenseDialog();
        heard(added);
        VerifyEngine20121128.verify20121128(7, request);
        dismissLicenseDialog();
        heard(request, added);
        VerifyEngine20121128.verify20121128("export", 7, request); //$NON-NLS-1$
        dismissLicenseDialog();
        heard(request, added);
        VerifyEngine20121128.removeVerifyListener(added);

        VerifyEngine20141031.addVerifyListener(added);
        VerifyEngine20141031.verify20141031(7, request, VerifyEngine20141031.SKIP_UI);
        heard(request, added);
        VerifyEngine20141031.verify20141031(7);
        dismissLicenseDialog();
        heard(added);
        VerifyEngine20141031.verify20141031(7, request);
        dismissLicenseDialog();
        heard(request, added);
        VerifyEngine20141031.verify20141031("export", 7, request); //$NON-NLS-1$
        dismissLicenseDialog();
        heard(request, added);
        VerifyEngine20141031.removeVerifyListener(added);

        VerifyEngine20151108.addVerifyListener(added);
        VerifyEngine20151108.verify20151108("Gantt", null, 7, request, VerifyEngine20151108.SKIP_UI); //$NON-NLS-1$
        heard(request, added);
        VerifyEngine20151108.removeVerifyListener(added);
        // After removal the same call must reach only the request listener, and added.none()
        // checks that the removed one got nothing.
        VerifyEngine20151108.verify20151108("Gantt", null, 7, request, VerifyEngine20151108.SKIP_UI); //$NON-NLS-1$
        heard(request);
        added.none();
    }

}
