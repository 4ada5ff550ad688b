/*
 * Feeds a fixed user id and password to JAAS login modules, so a login can run without prompting
 * anyone. Each callback is answered in array order: a name callback gets the id and a password
 * callback gets the password. Any other callback type aborts the batch.
 */
package org.ow2.kerneos.login;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The <i>NoInputCallbackHandler</i> class answers the callbacks of a login module with the user id and the password
 * it was given, without asking the user.
 */
public class NoInputCallbackHandler
    implements CallbackHandler
{
    private String userId;

    private String userPassword;

    public NoInputCallbackHandler(String userId, String userPassword)
    {
        this.userId = userId;
        this.userPassword = userPassword;
    }

    public void handle(Callback[] callbacks) throws UnsupportedCallbackException
    {
        for (Callback callback : callbacks)
        {
            // A password callback gets a new char array from toCharArray on every call.
            if (callback instanceof NameCallback)
            {
                ((NameCallback) callback).setName(this.userId);
            }
            else if (callback instanceof PasswordCallback)
            {
                ((PasswordCallback) callback).setPassword(this.userPassword.toCharArray());
            }
            else
            {
                // Callbacks earlier in the array have already been filled when this is thrown.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
