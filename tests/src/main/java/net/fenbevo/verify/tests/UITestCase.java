/*
 * Test code runs on its own thread and reaches widgets by running callables on the display thread
 * with ui (syncExec). Actions that may open a blocking dialog are posted with asyncExec, and the
 * results are then polled for with waitFor or waitForShell. Static state is shared by all tests:
 * the captured System.out and the bundle's state directory. @Before closes dialogs and empties
 * both, and @After closes dialogs again. closeDialogs also waits for running verify jobs, so the
 * next test starts a new verification. Recorder queues validities from whichever thread calls it
 * for the test thread to take.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.internal.Messages;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Runs on a thread of its own beside the workbench's display thread: it drives the dialogs as a
 * person would, by their buttons and links, and waits for what they show.
 */
public abstract class UITestCase {

    /**
     * Holds the stream System.out had before the static block replaced it; progress lines printed
     * here never reach OUTPUT.
     */
    static final PrintStream ORIGINAL_OUT = System.out;

    /**
     * Guarded by its own lock, because printing threads write to it while the test thread reads or
     * resets it.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    static {
        // Each byte goes both to the console and to OUTPUT; the new PrintStream flushes
        // automatically.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                ORIGINAL_OUT.write(b);
                synchronized (OUTPUT) {
                    OUTPUT.write(b);
                }
            }
        }, true));
    }

    /** A test that waits on a dialog nobody opens fails instead of stalling the run. */
    @Rule
    public Timeout timeout = Timeout.seconds(90);

    @Before
    public void clearState() {
        closeDialogs();
        for (File file : stateDir().listFiles())
            file.delete();
        clearOutput();
    }

    @After
    public void tearDown() {
        closeDialogs();
    }

    /** Closes every shell that is no workbench window, then waits for the engine to finish. */
    static void closeDialogs() {
        // At most five passes; the loop stops early when a pass finds nothing to close. Windows
        // are closed through Window.close and other shells disposed. The 200 ms sleep lets a
        // dialog opened as a result of closing another appear for the next pass.
        for (int pass = 0; pass < 5 && ui(new Callable<Boolean>() {
            public Boolean call() {
                boolean closed = false;
                for (Shell shell : display().getShells()) {
                    if (shell.isDisposed() || isWorkbenchWindow(shell))
                        continue;
                    if (shell.getData() instanceof Window)
                        ((Window) shell.getData()).close();
                    else
                        shell.dispose();
                    closed = true;
                }
                return closed;
            }
        }); pass++)
            sleep(200);
        // Runs even after five passes, so a verification started by closing a dialog is waited out
        // too.
        waitForEngine();
    }

    /** Waits until no verification runs, so that the next request starts a new one. */
    static void waitForEngine() {
        // Gives up after 10 seconds without failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && verifying())
            sleep(100);
    }

    private static boolean verifying() {
        // find(null) returns all jobs; a verification is recognised by the verify job's name.
        for (Job job : Job.getJobManager().find(null))
            if (Messages.verifyJob_name.equals(job.getName()))
                return true;
        return false;
    }

    private static boolean isWorkbenchWindow(Shell shell) {
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
            if (window.getShell() == shell)
                return true;
        return false;
    }

    static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /**
     * Blocks until the callable has run on the display thread. An exception thrown by call,
     * checked or runtime, is rethrown on the calling thread wrapped in an IllegalStateException.
     */
    static <T> T ui(final Callable<T> callable) {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        display().syncExec(new Runnable() {
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        });
        if (failure.get() != null)
            throw new IllegalStateException(failure.get());
        return result.get();
    }

    /**
     * Runnable form for work that returns nothing, with the same exception wrapping.
     */
    static void ui(final Runnable runnable) {
        ui(new Callable<Object>() {
            public Object call() {
                runnable.run();
                return null;
            }
        });
    }

    /** Opens a blocking window on the display thread and returns at once. */
    static void openLater(final Window window) {
        // open of a blocking window runs its own event loop until the window closes, so running it
        // through ui would stall this thread.
        display().asyncExec(new Runnable() {
            public void run() {
                window.open();
            }
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupt into an unchecked exception, so the helpers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Waits for an open window of the given type and returns it. */
    static <W extends Window> W waitFor(final Class<W> type) {
        // Polls every 100 ms for up to 20 seconds; a JFace Window sets itself as its shell's data,
        // which is how the type is matched.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            W window = ui(new Callable<W>() {
                public W call() {
                    // Only undisposed, visible shells count, so a dialog that is closing or hidden
                    // is not returned.
                    for (Shell shell : display().getShells())
                        if (!shell.isDisposed() && shell.isVisible() && type.isInstance(shell.getData()))
                            return type.cast(shell.getData());
                    return null;
                }
            });
            if (window != null)
                return window;
            sleep(100);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no " + type.getSimpleName() + " opened"); //$NON-NLS-1$
        return null;
    }

    /** Waits for a visible shell showing the text, a window's or a plain one. */
    static Shell waitForShell(final String text) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shell found = ui(new Callable<Shell>() {
                public Shell call() {
                    // A shell matches when any visible Button, Label or Hyperlink below it has
                    // exactly this text.
                    for (Shell shell : display().getShells())
                        if (!shell.isDisposed() && shell.isVisible() && find(shell, Control.class, text) != null)
                            return shell;
                    return null;
                }
            });
            if (found != null)
                return found;
            sleep(100);
        }
        fail("no shell shows " + text); //$NON-NLS-1$
        return null;
    }

    static void assertNoShell(final Class<?> type) {
        // Sleeps a second first, so a dialog that has just been told to close has time to go; both
        // the shell's data and the shell itself are matched.
        sleep(1000);
        assertFalse(type.getSimpleName() + " is open", ui(new Callable<Boolean>() { //$NON-NLS-1$
            public Boolean call() {
                for (Shell shell : display().getShells())
                    if (!shell.isDisposed() && shell.isVisible()
                            && (type.isInstance(shell.getData()) || type.isInstance(shell)))
                        return true;
                return false;
            }
        }));
    }

    /** The first control of the type below root whose text is the given one, or null. */
    static <T extends Control> T find(Control root, Class<T> type, String text) {
        // Walks the tree breadth first, so the shallowest match is returned and siblings keep
        // their order.
        List<Control> controls = new ArrayList<Control>();
        controls.add(root);
        while (!controls.isEmpty()) {
            Control control = controls.remove(0);
            if (control instanceof Composite)
                for (Control child : ((Composite) control).getChildren())
                    controls.add(child);
            if (type.isInstance(control) && control.isVisible() && text.equals(textOf(control)))
                return type.cast(control);
        }
        return null;
    }

    private static String textOf(Control control) {
        // Mnemonic ampersands are removed, so a button labelled "&OK" matches "OK".
        if (control instanceof Button)
            return ((Button) control).getText().replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (control instanceof Label)
            return ((Label) control).getText();
        if (control instanceof Hyperlink)
            return ((Hyperlink) control).getText();
        // Other control types give null and never match.
        return null;
    }

    /**
     * Searches on the display thread and fails naming the type and text when no control matches.
     */
    static <T extends Control> T get(final Control root, final Class<T> type, final String text) {
        T control = ui(new Callable<T>() {
            public T call() {
                return find(root, type, text);
            }
        });
        assertNotNull("no " + type.getSimpleName() + " " + text, control); //$NON-NLS-1$ //$NON-NLS-2$
        return control;
    }

    static boolean isEnabled(final Control control) {
        return ui(new Callable<Boolean>() {
            public Boolean call() {
                return control.isEnabled();
            }
        });
    }

    /** Presses the button with the text. */
    static void press(Control root, String text) {
        // The Selection event is sent asynchronously because a press may open a blocking dialog;
        // the 200 ms sleep gives its handler time to start.
        final Button button = get(root, Button.class, text);
        display().asyncExec(new Runnable() {
            public void run() {
                button.notifyListeners(SWT.Selection, new Event());
            }
        });
        sleep(200);
    }

    /** Clicks a link or a picture: a press and a release of the first mouse button. */
    static void click(final Control control) {
        // Sends MouseDown then MouseUp with button 1 at point (1, 1), posted asynchronously for
        // the same reason as press.
        display().asyncExec(new Runnable() {
            public void run() {
                Event event = new Event();
                event.button = 1;
                event.x = 1;
                event.y = 1;
                control.notifyListeners(SWT.MouseDown, event);
                control.notifyListeners(SWT.MouseUp, event);
            }
        });
        sleep(200);
    }

    static void click(Control root, Class<? extends Control> type, String text) {
        click(get(root, type, text));
    }

    /** Types into the n-th text field below root. */
    static void type(final Shell root, final int index, final String text) {
        // Text widgets are collected breadth first, so the index counts in that order; an index
        // past the end throws inside ui and arrives as an IllegalStateException. setText raises a
        // Modify event, so listeners react as they would to typing.
        ui(new Runnable() {
            public void run() {
                List<Text> inputs = new ArrayList<Text>();
                List<Control> controls = new ArrayList<Control>();
                controls.add(root);
                while (!controls.isEmpty()) {
                    Control control = controls.remove(0);
                    if (control instanceof Text)
                        inputs.add((Text) control);
                    if (control instanceof Composite)
                        for (Control child : ((Composite) control).getChildren())
                            controls.add(child);
                }
                inputs.get(index).setText(text);
            }
        });
    }

    /** What the program printed since the test began (opened pages, usage events). */
    static String output() {
        // Decodes the captured bytes with the platform's default charset.
        synchronized (OUTPUT) {
            return OUTPUT.toString();
        }
    }

    static void clearOutput() {
        synchronized (OUTPUT) {
            OUTPUT.reset();
        }
    }

    static File stateDir() {
        // The bundle's state location; clearState empties this same directory before each test.
        return Platform.getStateLocation(Platform.getBundle("net.fenbevo.verify")).toFile(); //$NON-NLS-1$
    }

    /**
     * Arguments alternate key and value, so writeState("s", "a", "1", "b", "2") stores two
     * properties; an odd count throws for the last key. An existing file is overwritten.
     */
    static void writeState(String name, String... keysAndValues) throws IOException {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2)
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        FileOutputStream stream = new FileOutputStream(new File(stateDir(), name));
        try {
            properties.store(stream, null);
        } finally {
            stream.close();
        }
    }

    /**
     * A file that does not exist yields an empty Properties, so getProperty on it returns null.
     */
    static Properties readState(String name) throws IOException {
        Properties properties = new Properties();
        File file = new File(stateDir(), name);
        if (file.exists()) {
            FileInputStream stream = new FileInputStream(file);
            try {
                properties.load(stream);
            } finally {
                stream.close();
            }
        }
        return properties;
    }

    /** A trimmed 225-character key with the given 5-character start of its header. */
    static String key(String typeAndVersion) {
        // Pads with '7' up to 225 characters, so "A0304" gets 220 sevens appended; an input of 225
        // or more characters is returned unchanged.
        StringBuilder key = new StringBuilder(typeAndVersion);
        while (key.length() < 225)
            key.append('7');
        return key.toString();
    }

    /** Records what a verification hands to a listener. */
    static class Recorder implements IVerifyListener {

        /**
         * A blocking queue, because listeners are called from other threads while the test thread
         * waits on it.
         */
        private final LinkedBlockingQueue<IValidity> validities = new LinkedBlockingQueue<IValidity>();

        public void notifyValidity(IValidity validity) {
            validities.add(validity);
        }

        IValidity next() throws InterruptedException {
            // Waits up to 30 seconds and fails with "no validity" when nothing arrives.
            IValidity validity = validities.poll(30, TimeUnit.SECONDS);
            assertNotNull("no validity", validity); //$NON-NLS-1$
            return validity;
        }

        /** The one validity of a request: none follows it. */
        IValidity only() throws InterruptedException {
            IValidity validity = next();
            none();
            return validity;
        }

        void none() throws InterruptedException {
            // Waits one second and fails if another validity arrives, so each only() call takes at
            // least a second.
            assertEquals(null, validities.poll(1, TimeUnit.SECONDS));
        }
    }

}
