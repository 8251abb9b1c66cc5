/*
 * Runs the example as an Eclipse RCP application: start creates the SWT display, runs the
 * workbench until it closes, then disposes the display and stops the OSGi framework.
 * ExampleWorkbenchAdvisor opens the first window in the example perspective. Its nested window and
 * action-bar advisors give that window a menu bar with one Help menu. The Help menu holds only an
 * additions group, so its items come from contributions.
 */
package net.fenbevo.verify.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * The example host: a workbench window with a Help menu and the sample view.
 */
public class ExampleApplication implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new ExampleWorkbenchAdvisor());
            // Only the workbench's restart code becomes EXIT_RESTART; a normal close and any other
            // code return EXIT_OK.
            return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
        } finally {
            // The display is disposed before the framework stops, so the SWT resources are
            // released while their bundle is still running; stopRuntime runs even when the
            // workbench ends with an exception.
            display.dispose();
            stopRuntime();
        }
    }

    public void stop() {
    }

    /**
     * launch.sh starts the framework through its own main, which leaves it running once the
     * application returns: stopping the system bundle ends it, and the process with it.
     */
    public static void stopRuntime() throws BundleException {
        // FrameworkUtil finds the bundle that loaded this class; its context reaches the
        // framework's other bundles, and bundle id 0 is the system bundle.
        FrameworkUtil.getBundle(ExampleApplication.class).getBundleContext().getBundle(0).stop();
    }

    public static class ExampleWorkbenchAdvisor extends WorkbenchAdvisor {

        @Override
        public String getInitialWindowPerspectiveId() {
            // The window opens with whichever perspective is registered under this id;
            // ExamplePerspective lays it out only if it is registered under the same id.
            return "net.fenbevo.verify.example.perspective"; //$NON-NLS-1$
        }

        @Override
        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
                IWorkbenchWindowConfigurer configurer) {
            return new WorkbenchWindowAdvisor(configurer) {
                @Override
                public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
                    return new ActionBarAdvisor(configurer) {
                        @Override
                        protected void fillMenuBar(IMenuManager menuBar) {
                            // The ampersand makes H the menu's mnemonic, and M_HELP is the id that
                            // contributions use to find this menu.
                            MenuManager help = new MenuManager("&Help", //$NON-NLS-1$
                                    IWorkbenchActionConstants.M_HELP);
                            // Without this group marker, contributions that target the Help menu's
                            // additions group would have nowhere to go.
                            help.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
                            menuBar.add(help);
                        }
                    };
                }
            };
        }
    }
}
