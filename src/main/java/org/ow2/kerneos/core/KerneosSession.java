/*
 * Mutable holder for a user name and a role collection. Both start as null, the state of a session
 * nobody has logged into.
 */
package org.ow2.kerneos.core;

import java.util.Collection;

/**
 * The <i>KerneosSession</i> class holds the name and the roles of the user logged in.
 */
public class KerneosSession
{
    private String username = null;

    private Collection<String> roles = null;

    public String getUsername()
    {
        return this.username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public Collection<String> getRoles()
    {
        return this.roles;
    }

    public void setRoles(Collection<String> roles)
    {
        // The collection is kept by reference, so the caller's later changes show through
        // getRoles.
        this.roles = roles;
    }
}
