/*
 * Stand-in for the product's core plug-in: keeps one primary account in memory.
 */
package net.fenbevo.core;

import java.util.Locale;
import java.util.Properties;

public class AccountManager {

    private static final IAccount primaryAccount = new IAccount() {

        private final Properties properties = new Properties();

        public synchronized String getProperty(String key) {
            return properties.getProperty(key);
        }

        public synchronized void setProperty(String key, String value) {
            if (value == null)
                properties.remove(key);
            else
                properties.setProperty(key, value);
        }

        public boolean isCnUser() {
            return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
        }
    };

    private AccountManager() {
    }

    public static IAccount getPrimaryAccount() {
        return primaryAccount;
    }

}
