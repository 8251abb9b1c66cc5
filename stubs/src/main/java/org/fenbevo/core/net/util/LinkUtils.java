/*
 * Stand-in for the product's core plug-in: builds the addresses of the product's web site. The
 * site is set by the system property "net.fenbevo.site".
 */
package org.fenbevo.core.net.util;

import java.util.Locale;

public class LinkUtils {

    private LinkUtils() {
    }

    public static String getLinkByLanguage(boolean secure, boolean localized, String path) {
        return getLinkByUser(false, secure, localized, path);
    }

    public static String getLinkByUser(boolean isCnUser, boolean secure, boolean localized,
            String path) {
        String site = System.getProperty("net.fenbevo.site", "www.fenbevo.example"); //$NON-NLS-1$ //$NON-NLS-2$
        if (isCnUser)
            site = "cn." + site; //$NON-NLS-1$
        String language = localized ? "/" + Locale.getDefault().getLanguage() : ""; //$NON-NLS-1$ //$NON-NLS-2$
        return (secure ? "https://" : "http://") + site + language + path; //$NON-NLS-1$ //$NON-NLS-2$
    }

}
