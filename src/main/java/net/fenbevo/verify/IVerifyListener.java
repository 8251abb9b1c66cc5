package net.fenbevo.verify;

/**
 * Notified once a verification is done.
 */
public interface IVerifyListener {

    public void notifyValidity(IValidity validity);

}
