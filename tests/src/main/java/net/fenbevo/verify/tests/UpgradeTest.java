/*
 * Runs verify20161018 for Gantt with a recorder and drives the license dialog it opens, checking
 * usage events and URLs in the captured output after each step. Pressing buy must log the pricing
 * URL and the buy events. The test then steps through the dialog's feature previews by walking the
 * widget tree, and finally checks the code the recorder holds.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import net.fenbevo.verify.VerifyEngine20161018;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog2;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.Test;

public class UpgradeTest extends UITestCase {

    /** Upgrade opens the pricing page and tracks it; the features browse. */
    @Test
    public void upgradeOpensPricingAndTheFeaturesBrowse() throws Exception {
        Recorder recorder = new Recorder();
        VerifyEngine20161018.verify20161018("Gantt", null, 7, recorder, 1); //$NON-NLS-1$
        final Shell dialog = waitFor(LicenseInfoDialog2.class).getShell();
        // The show event must already be in the output once the dialog is up, before any button is
        // pressed.
        assertTrue(output().contains("usage event: License ShowLicenseDialogFor/Gantt")); //$NON-NLS-1$
        press(dialog, Messages.LicenseInfoDialog2_buy_button);
        String output = output();
        assertTrue(output, output.contains("gotoURL: https://www.fenbevo.example/")); //$NON-NLS-1$
        assertTrue(output, output.contains("/fenbevo/buy/pricing/")); //$NON-NLS-1$
        // The trailing newline makes this an exact line match, so the line "License BuyFor/Gantt"
        // alone does not satisfy it.
        assertTrue(output, output.contains("usage event: License Buy\n")); //$NON-NLS-1$
        assertTrue(output, output.contains("usage event: License BuyFor/Gantt")); //$NON-NLS-1$
        assertTrue(output, output.contains("usage verify source: Gantt")); //$NON-NLS-1$

        final Hyperlink video = get(dialog, Hyperlink.class, Messages.LicenseInfoDialog2_video_hyperlink);
        // SWT widgets may only be touched on the display thread, so the tree walk runs through ui:
        // two parents up from the video link, the first child is the preview, and its first child
        // is the control clicked.
        Control back = ui(new Callable<Control>() {
            public Control call() {
                Control preview = video.getParent().getParent().getChildren()[0];
                return ((Composite) preview).getChildren()[0];
            }
        });
        click(back);
        final Label export = get(dialog, Label.class, Messages.LicenseInfoDialog2_Export_item_title);
        // The first child of the Export title's parent is clicked, and the Export description and
        // shell title labels must then be found in the dialog.
        click(ui(new Callable<Control>() {
            public Control call() {
                return export.getParent().getChildren()[0];
            }
        }));
        get(dialog, Label.class, Messages.LicenseInfoDialog2_Export_description);
        get(dialog, Label.class, Messages.LicenseInfoDialog2_Export_shellTitle);
        click(get(dialog, Hyperlink.class, Messages.LicenseInfoDialog2_video_hyperlink));
        EngineTest.dismissLicenseDialog();
        // The recorder's code is read only after the dialog has been dismissed, and it must equal
        // 8192.
        assertEquals(8192, recorder.only().getCode());
    }

}
