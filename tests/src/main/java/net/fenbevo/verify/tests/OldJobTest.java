/*
 * Checks the older VerifyActionJob and WarningDialog. Jobs are created on the display thread by
 * job(), and their results reach a Recorder. The first test checks that the callback arrives on a
 * display thread. The second opens two invalidity warnings, expects one WarningDialog, and checks
 * that re-sign-in clears the account user and reruns both jobs. It then checks that Buy prints a
 * page address to the captured output.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import net.fenbevo.core.AccountManager;
import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.internal.VerifyActionJob;
import net.fenbevo.verify.ui.internal.WarningDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class OldJobTest extends UITestCase {

    /** Remembers whether it was called on the display thread. */
    static class UiRecorder extends Recorder {
        /**
         * Written on the thread that runs the callback and read by the test thread, hence
         * volatile.
         */
        volatile boolean onDisplayThread;

        @Override
        public void notifyValidity(IValidity validity) {
            // Display.getCurrent is non-null only on a thread that owns a display, which here is
            // the workbench's display thread.
            onDisplayThread = Display.getCurrent() != null;
            super.notifyValidity(validity);
        }
    }

    /**
     * Created inside ui, so the job is made on the display thread, the thread the first test
     * expects its callback on.
     */
    private static VerifyActionJob job(final Recorder callback) {
        return ui(new Callable<VerifyActionJob>() {
            public VerifyActionJob call() {
                return new VerifyActionJob("verify", callback); //$NON-NLS-1$
            }
        });
    }

    /** The job verifies and calls back on the thread it was made on. */
    @Test
    public void verifyActionJobCallsBackOnTheDisplayThread() throws Exception {
        UiRecorder callback = new UiRecorder();
        // schedule returns at once; the verification opens a licence dialog, and the callback
        // comes only after it is dismissed.
        job(callback).schedule();
        EngineTest.dismissLicenseDialog();
        assertEquals(8192, callback.only().getCode());
        assertTrue(callback.onDisplayThread);
    }

    /** One warning for all jobs; Re-sign-in signs out and reschedules them; Buy opens the page. */
    @Test
    public void warningDialogCollectsJobsAndReschedulesThem() throws Exception {
        Recorder callback = new Recorder();
        WarningDialog.openInvalidity(display(), job(callback));
        WarningDialog.openInvalidity(display(), job(callback));
        Shell warning = waitFor(WarningDialog.class).getShell();
        // Counts shells on the display thread whose data is a WarningDialog; two openInvalidity
        // calls are expected to produce just one.
        assertEquals(Integer.valueOf(1), ui(new Callable<Integer>() {
            public Integer call() {
                int warnings = 0;
                for (Shell shell : display().getShells())
                    if (shell.getData() instanceof WarningDialog)
                        warnings++;
                return warnings;
            }
        }));
        // A user is set first so that the null check afterwards shows re-sign-in removed it.
        AccountManager.getPrimaryAccount().setProperty("user", "reader@example.org"); //$NON-NLS-1$ //$NON-NLS-2$
        press(warning, Messages.resignin_text);
        assertNull(AccountManager.getPrimaryAccount().getProperty("user")); //$NON-NLS-1$
        EngineTest.dismissLicenseDialog();
        // Both jobs share one recorder: next takes the first job's validity, only takes the second
        // and asserts that nothing more arrives within a second.
        assertEquals(8192, callback.next().getCode());
        assertEquals(8192, callback.only().getCode());

        WarningDialog.openInvalidity(display(), job(callback));
        press(waitFor(WarningDialog.class).getShell(), Messages.buy_text);
        // Buy is expected to print a gotoURL line, which the captured output holds.
        assertTrue(output().contains("gotoURL: http://www.vendor.example/buy/")); //$NON-NLS-1$
    }

}
