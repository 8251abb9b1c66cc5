package net.fenbevo.verify.internal;

/**
 * @deprecated
 */
@Deprecated
public class UserInfoVerifier {
}
