/*
 * Gives AbstractProViewPart20141031 the feature key "Gantt" and the part's contents, a single
 * label, through the do-prefixed hooks the base class calls.
 */
package net.fenbevo.verify.example;

import net.fenbevo.verify.ui.AbstractProViewPart20141031;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A Pro view: its contents show only with a licence.
 */
public class SampleProView extends AbstractProViewPart20141031 {

    private Label contents;

    @Override
    protected String getFeatureKey() {
        return "Gantt"; //$NON-NLS-1$
    }

    @Override
    protected void doCreatePartControl(Composite parent) {
        contents = new Label(parent, SWT.NONE);
        contents.setText("Gantt chart"); //$NON-NLS-1$
    }

    @Override
    protected void doSetFocus() {
        // contents stays null until doCreatePartControl has run, so focus can only be set after
        // the control exists.
        contents.setFocus();
    }

}
