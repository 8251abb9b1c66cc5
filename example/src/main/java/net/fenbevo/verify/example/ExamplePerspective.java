/*
 * Lays out the example perspective: it hides the editor area and puts the sample view to its left,
 * with half of the window's width.
 */
package net.fenbevo.verify.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ExamplePerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        layout.addView("net.fenbevo.verify.example.sampleView", IPageLayout.LEFT, 0.5f, //$NON-NLS-1$
                layout.getEditorArea());
    }

}
