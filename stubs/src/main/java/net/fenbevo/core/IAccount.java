/*
 * Stand-in for the product's core plug-in: the account interface that the licence check reads.
 */
package net.fenbevo.core;

public interface IAccount {

    String getProperty(String key);

    void setProperty(String key, String value);

    boolean isCnUser();

}
