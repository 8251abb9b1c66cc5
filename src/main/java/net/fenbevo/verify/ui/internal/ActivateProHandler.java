/*
 * Runs a license check for the show-license command and, when its listener is notified with bit 2
 * set in the result code and a license key header of type "C", opens the workbench About dialog on
 * the active window's shell. The result arrives through a listener callback, not a return value.
 */
package net.fenbevo.verify.ui.internal;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20161018;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.dialogs.AboutDialog;

public class ActivateProHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Without an active workbench window nothing is checked or shown, and the handler returns
        // null either way.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        if (window != null) {
            showLicense(window);
        }
        return null;
    }

    private void showLicense(final IWorkbenchWindow window) {
        VerifyEngine20161018.verify20161018("ShowLicenseCommand", null,
                7, new IVerifyListener() {
                    public void notifyValidity(IValidity validity) {
                        // The header is read only after the bit test passes.
                        if ((validity.getCode() & 2) != 0) {
                            if ("C".equals(validity.getLicenseKeyHeader() //$NON-NLS-1$
                                    .getLicenseType())) {
                                new AboutDialog(window.getShell()).open();
                            }
                        }
                    }
                }, 9);
    }

}
