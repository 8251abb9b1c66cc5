/*
 * Stand-in for the product's usage-data plug-in: registers the host's sampler as a service. It
 * prints each event instead of sending it.
 */
package org.fenbevo.core.usagedata;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class UsageDataActivator implements BundleActivator {

    public void start(BundleContext context) {
        context.registerService(IUsageDataSampler.class, new IUsageDataSampler() {
            public void trackEvent(String category, String action) {
                System.out.println("usage event: " + category + " " + action); //$NON-NLS-1$ //$NON-NLS-2$
            }

            public void trackView(String view) {
                System.out.println("usage view: " + view); //$NON-NLS-1$
            }

            public void trackVerifySource(String source) {
                System.out.println("usage verify source: " + source); //$NON-NLS-1$
            }
        }, null);
    }

    public void stop(BundleContext context) {
    }

}
