/*
 * Calls the runAction entry points of VerifyUI20141031 and VerifyUI20121128 with an onValid
 * runnable that only sets a flag. Each test dismisses the licence dialog, then checks the invalid
 * callback's code 8192 and that the flag stays false. It ends by checking that goToBuyPage prints
 * a buy address to the captured output.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fenbevo.verify.ui.VerifyUI20121128;
import net.fenbevo.verify.ui.VerifyUI20141031;

import org.junit.Test;

public class RunActionTest extends UITestCase {

    /**
     * JUnit makes a new instance for each test method, so each test starts with this flag false.
     */
    private final AtomicBoolean ran = new AtomicBoolean();

    private final Runnable onValid = new Runnable() {
        public void run() {
            ran.set(true);
        }
    };

    /** Not licensed, so onInvalid gets the validity and onValid does not run. */
    @Test
    public void runActionCallsOnInvalid() throws Exception {
        Recorder onInvalid = new Recorder();
        VerifyUI20141031.runAction20141031("Export", "export", 3, onValid, onInvalid); //$NON-NLS-1$ //$NON-NLS-2$
        EngineTest.dismissLicenseDialog();
        assertEquals(8192, onInvalid.only().getCode());
        assertFalse(ran.get());
        VerifyUI20141031.goToBuyPage();
        assertTrue(output().contains("/fenbevo/buy/")); //$NON-NLS-1$
        // The 2014 entry point is also expected to give a usage data collector.
        assertNotNull(VerifyUI20141031.getUsageDataCollector());
    }

    /** Both forms of the 2012 call; neither runs the action. */
    @Test
    public void runAction20121128CallsOnInvalid() throws Exception {
        Recorder onInvalid = new Recorder();
        VerifyUI20121128.runAction20121128("export", 7, onValid, onInvalid); //$NON-NLS-1$
        EngineTest.dismissLicenseDialog();
        assertEquals(8192, onInvalid.only().getCode());
        // The three-argument form takes no invalid callback, so there is nothing to wait on; the
        // one-second sleep gives onValid time to run if it would.
        VerifyUI20121128.runAction20121128("export", 7, onValid); //$NON-NLS-1$
        EngineTest.dismissLicenseDialog();
        sleep(1000);
        assertFalse(ran.get());
        VerifyUI20121128.goToBuyPage();
        assertTrue(output().contains("gotoURL: http://www.vendor.example/buy/")); //$NON-NLS-1$
    }

}
