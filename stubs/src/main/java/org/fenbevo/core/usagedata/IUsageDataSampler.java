/*
 * Stand-in for the product's usage-data plug-in: the sampler that records usage events.
 */
package org.fenbevo.core.usagedata;

public interface IUsageDataSampler {

    IUsageDataSampler NULL = new IUsageDataSampler() {
        public void trackEvent(String category, String action) {
        }

        public void trackView(String view) {
        }

        public void trackVerifySource(String source) {
        }
    };

    void trackEvent(String category, String action);

    void trackView(String view);

    void trackVerifySource(String source);

}
