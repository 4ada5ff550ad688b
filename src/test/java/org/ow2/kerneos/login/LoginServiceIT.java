/*
 * Integration tests against the real service inside Felix, started once for the class through
 * Example.start and stopped after the last test. Before each test a fresh session is bound to the
 * test thread. The assertions read that same session to see what login and logout did. The cases
 * cover a new empty session, password checks with their role sets, separation between threads, and
 * clearing on logout.
 */
package org.ow2.kerneos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.kerneos.core.KerneosContext;
import org.ow2.kerneos.core.KerneosSession;
import org.ow2.kerneos.core.manager.KerneosLogin;

/**
 * Calls the <i>KerneosLogin</i> service that iPOJO published in Felix.
 */
public class LoginServiceIT
{
    /**
     * Shared by all tests, since Felix runs once for the class.
     */
    private static KerneosLogin login;

    /**
     * Replaced before each test, so a user logged in by one test is not seen by the next.
     */
    private KerneosSession session;

    @BeforeClass
    public static void start() throws Exception
    {
        login = Example.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        Example.felix.stop();
    }

    @Before
    public void newContext()
    {
        session = login.newSession();
        KerneosContext.setCurrentContext(new KerneosContext(session));
    }

    @Test
    public void newSessionIsNewAndEmpty()
    {
        KerneosSession other = login.newSession();
        assertNotSame(session, other);
        assertNull(other.getUsername());
        assertNull(other.getRoles());
    }

    @Test
    public void loginSetsUserAndRolesOnlyWithTheRightPassword()
    {
        login.login("example", "alice", "secret");
        assertEquals("alice", session.getUsername());
        // Roles are compared as sets, so the order and duplicates of the returned collection don't
        // matter.
        assertEquals(new HashSet<String>(Arrays.asList("alice", "admins")), new HashSet<String>(session.getRoles()));
        // a wrong password is refused and leaves the session as it was
        assertThrows(SecurityException.class, () -> login.login("example", "bob", "secret"));
        assertEquals("alice", session.getUsername());
        login.login("example", "bob", "password");
        assertEquals("bob", session.getUsername());
        assertEquals(new HashSet<String>(Arrays.asList("bob", "users")), new HashSet<String>(session.getRoles()));
    }

    @Test
    public void concurrentLoginsKeepTheirOwnUser() throws Exception
    {
        // A second thread binds its own session and logs bob in 5000 times.
        Thread bob = new Thread(() -> {
            KerneosContext.setCurrentContext(new KerneosContext(login.newSession()));
            for (int i = 0; i < 5000; i++)
            {
                login.login("example", "bob", "password");
            }
        });
        bob.start();
        // While bob runs, this thread keeps logging alice in and checks after each call that its
        // own session still holds the admins role, not bob's roles.
        while (bob.isAlive())
        {
            login.login("example", "alice", "secret");
            assertTrue(session.getRoles().contains("admins"));
        }
    }

    @Test
    public void logoutClearsUserAndRoles()
    {
        // Logs in first, so the nulls checked below come from logout and not from a fresh session.
        login.login("example", "alice", "secret");
        login.logout();
        assertNull(session.getUsername());
        assertNull(session.getRoles());
    }
}
