/*
 * Service contract the tests look up in the OSGi registry. Login takes a service name, a user id
 * and a password.
 */
package org.ow2.kerneos.core.manager;

import org.ow2.kerneos.core.KerneosSession;

/**
 * The <i>KerneosLogin</i> service logs a user in and out of the current session and creates new sessions.
 */
public interface KerneosLogin
{
    void login(String service, String userId, String userPassword);

    void logout();

    KerneosSession newSession();
}
