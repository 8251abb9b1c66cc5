/*
 * Activates the licence-check bundle: start and stop set and clear the static instance that
 * getDefault returns. getUsageDataCollector looks up the host's usage-data sampler in the OSGi
 * service registry each time it is called. It falls back to IUsageDataSampler.NULL, so callers
 * never get null.
 */
package net.fenbevo.verify.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fenbevo.core.usagedata.IUsageDataSampler;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator of the licence-check plug-in.
 */
public class VerifyPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "net.fenbevo.verify"; //$NON-NLS-1$

    private static VerifyPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so after this point getDefault returns null and callers such
        // as saveData cannot reach the plug-in log.
        plugin = null;
        super.stop(context);
    }

    public static VerifyPlugin getDefault() {
        return plugin;
    }

    /**
     * The host's usage-data sampler, registered as a service; the null sampler when there is none.
     */
    public IUsageDataSampler getUsageDataCollector() {
        BundleContext context = getBundle().getBundleContext();
        // In OSGi a bundle's context is null while the bundle is not active, so the service lookup
        // is skipped then.
        ServiceReference<IUsageDataSampler> reference = context == null ? null
                : context.getServiceReference(IUsageDataSampler.class);
        IUsageDataSampler sampler = reference == null ? null : context.getService(reference);
        // An unregistered sampler and a service that has gone away both lead to the NULL sampler.
        return sampler == null ? IUsageDataSampler.NULL : sampler;
    }

}
