/*
 * Checks that the licence commands reach the licence dialog and never leave the About dialog open.
 * One test finds "Show License" in the menu bar and runs its command; the other drives the older
 * action delegates by hand. Each action that opens the licence dialog is queued on the display, so
 * this thread can then close that dialog through EngineTest.dismissLicenseDialog.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import net.fenbevo.verify.ui.internal.ActivateActionDelegate;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog2;
import net.fenbevo.verify.ui.internal.ViewLicenseInfoActionDelegate;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.dialogs.AboutDialog;
import org.junit.Test;

public class CommandTest extends UITestCase {

    private static IWorkbenchWindow window() {
        return ui(new Callable<IWorkbenchWindow>() {
            public IWorkbenchWindow call() {
                // Takes the first workbench window, so at least one must be open or the index
                // throws.
                return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
            }
        });
    }

    /** Help > Show License verifies; not licensed, no About dialog opens. */
    @Test
    public void showLicenseCommandOpensNoAboutDialog() throws Exception {
        final IWorkbenchWindow window = window();
        assertTrue(ui(new Callable<Boolean>() {
            public Boolean call() {
                for (MenuItem item : window.getShell().getMenuBar().getItems()) {
                    Menu menu = item.getMenu();
                    // Sending SWT.Show first makes menus that fill their items only when shown
                    // have them before getItems is read.
                    menu.notifyListeners(SWT.Show, new Event());
                    for (MenuItem entry : menu.getItems())
                        if ("Show License".equals(entry.getText())) //$NON-NLS-1$
                            return true;
                }
                return false;
            }
        }));
        // asyncExec returns at once, so this thread goes on to find and close the licence dialog
        // instead of waiting for the command to return.
        display().asyncExec(new Runnable() {
            public void run() {
                try {
                    window.getService(IHandlerService.class).executeCommand(
                            "net.fenbevo.verify.commands.showLicense", null); //$NON-NLS-1$
                } catch (Exception e) {
                    // Runnable.run cannot throw checked exceptions, so a failing command is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        });
        EngineTest.dismissLicenseDialog();
        assertNoShell(AboutDialog.class);
    }

    /** The old delegates verify on init and on run; no About dialog opens. */
    @Test
    public void oldActionDelegatesOpenNoAboutDialog() {
        final IWorkbenchWindow window = window();
        final ActivateActionDelegate activate = new ActivateActionDelegate();
        final ViewLicenseInfoActionDelegate view = new ViewLicenseInfoActionDelegate();
        activate.init(window);
        activate.init(new Action() {
        });
        // Both init calls ran synchronously on this thread, so any dialog they opened would
        // already be showing here.
        assertNoShell(LicenseInfoDialog2.class);
        display().asyncExec(new Runnable() {
            public void run() {
                activate.run(null);
            }
        });
        // The dialog from the activate run is closed before the view delegate is set up, so each
        // run's dialog is handled on its own.
        EngineTest.dismissLicenseDialog();
        view.init(window);
        display().asyncExec(new Runnable() {
            public void run() {
                view.run(null);
            }
        });
        EngineTest.dismissLicenseDialog();
        assertNoShell(AboutDialog.class);
    }

}
