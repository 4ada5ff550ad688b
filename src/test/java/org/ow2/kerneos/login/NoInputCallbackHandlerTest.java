/*
 * Checks that the handler rejects a callback other than a name or password callback. The test
 * passes only if handle throws UnsupportedCallbackException.
 */
package org.ow2.kerneos.login;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.junit.Test;

/**
 * A login module that asks for more than a name and a password is refused.
 */
public class NoInputCallbackHandlerTest
{
    @Test(expected = UnsupportedCallbackException.class)
    public void otherCallbackIsUnsupported() throws Exception
    {
        new NoInputCallbackHandler("alice", "secret").handle(new Callback[] { new CertificateCallback() });
    }
}
