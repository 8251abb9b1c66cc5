/*
 * A verify listener that also receives a validity through handleValidity and answers with a
 * boolean.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;

public interface IVerifyCallback extends IVerifyListener {

    public boolean handleValidity(IValidity validity);

}
