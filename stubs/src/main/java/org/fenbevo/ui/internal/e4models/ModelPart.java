/*
 * Stand-in for the product's model part base: a part whose content is built into a composite that
 * the host hands in, with a resource manager tied to that composite.
 */
package org.fenbevo.ui.internal.e4models;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Composite;

public abstract class ModelPart {

    protected ResourceManager resources;

    public void createControl(Composite parent) {
        resources = new LocalResourceManager(JFaceResources.getResources(), parent);
        createContent(parent);
    }

    protected abstract void createContent(Composite parent);

}
