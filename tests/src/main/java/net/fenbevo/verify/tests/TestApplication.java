/*
 * start blocks in createAndRunWorkbench until the workbench closes. postStartup hands the tests to
 * a thread named "tests", leaving the display thread free to run what the tests post to it. That
 * thread stores the JUnit Result in a volatile field, closes leftover dialogs and asks the display
 * thread to close the workbench. Once createAndRunWorkbench returns, start disposes the display,
 * stops the example's runtime and derives the exit code from the stored result.
 */
package net.fenbevo.verify.tests;

import net.fenbevo.verify.example.ExampleApplication;
import net.fenbevo.verify.example.ExampleApplication.ExampleWorkbenchAdvisor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * Starts the example's workbench, runs every test in it from a background thread, and closes it.
 * Exits with 1 when a test failed or none ran.
 */
public class TestApplication implements IApplication {

    /**
     * JUnitCore runs these classes in this order; a test class that is not listed is never run.
     */
    static final Class<?>[] TESTS = { LegacyStartupTest.class, EngineTest.class,
            LicenseKeyTest.class, SubscriptionTest.class, UpgradeTest.class, RunActionTest.class,
            WizardTest.class, ViewTest.class, ModelPartTest.class, CommandTest.class,
            OldJobTest.class, OldDialogsTest.class };

    /**
     * Written by the tests thread and read by start after the workbench has closed, hence
     * volatile.
     */
    private volatile Result result;

    public Object start(IApplicationContext context) throws Exception {
        final Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new ExampleWorkbenchAdvisor() {
                @Override
                public void postStartup() {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                result = runTests();
                            } finally {
                                // In a finally block, so a throwing test run still closes the
                                // workbench; without it start would never return.
                                UITestCase.closeDialogs();
                                // The workbench must be closed on the display thread, which this
                                // thread is not, so the close is posted there.
                                display.asyncExec(new Runnable() {
                                    public void run() {
                                        PlatformUI.getWorkbench().close();
                                    }
                                });
                            }
                        }
                    }, "tests").start(); //$NON-NLS-1$
                }
            });
        } finally {
            display.dispose();
            ExampleApplication.stopRuntime();
        }
        // A null result (runTests threw), any failure or zero tests run gives exit code 1;
        // otherwise EXIT_OK.
        return result != null && result.wasSuccessful() && result.getRunCount() > 0 ? EXIT_OK
                : Integer.valueOf(1);
    }

    private static Result runTests() {
        JUnitCore core = new JUnitCore();
        core.addListener(new RunListener() {
            @Override
            public void testFinished(Description description) {
                // Printed to ORIGINAL_OUT so progress lines bypass the captured OUTPUT that tests
                // read through output().
                UITestCase.ORIGINAL_OUT.println("ran " + description.getDisplayName()); //$NON-NLS-1$
            }

            @Override
            public void testFailure(Failure failure) {
                UITestCase.ORIGINAL_OUT.println("FAILED " + failure.getTestHeader()); //$NON-NLS-1$
                UITestCase.ORIGINAL_OUT.println(failure.getTrace());
            }
        });
        Result result = core.run(TESTS);
        int failed = result.getFailureCount();
        // Run count includes failures, so 30 run with 2 failed prints "28 passed, 2 failed".
        UITestCase.ORIGINAL_OUT.println((result.getRunCount() - failed) + " passed, " + failed //$NON-NLS-1$
                + " failed"); //$NON-NLS-1$
        return result;
    }

    public void stop() {
    }

}
