/*
 * Test harness that boots an embedded Felix framework, installs the iPOJO bundle and the built
 * login bundle, and fetches the published KerneosLogin service. main then binds a new session to
 * its thread, runs one login and one logout, and prints the session after each. The finally block
 * stops the framework even if a call fails. start must run before felix is used, and the login jar
 * must already exist under target.
 */
package org.ow2.kerneos.login;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.ipojo.Pojo;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.ow2.kerneos.core.KerneosContext;
import org.ow2.kerneos.core.KerneosSession;
import org.ow2.kerneos.core.manager.KerneosLogin;

/**
 * The <i>Example</i> class hosts the bundle in Apache Felix with iPOJO and calls its service as a front end would.
 */
public class Example
{
    /**
     * Set by start and shared with LoginServiceIT, which stops it after its tests.
     */
    static Felix felix;

    // Starts Felix, iPOJO and the bundle, and returns the service that iPOJO published
    public static KerneosLogin start() throws Exception
    {
        // Points JAAS at the login.config test resource, turned from a URL into a file path,
        // before any login runs.
        System.setProperty("java.security.auth.login.config",
                Paths.get(Example.class.getResource("/login.config").toURI()).toString());
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
        // The cache is wiped on the first init of this framework, so bundles left from an earlier
        // run are not reused.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // the bundle and its callers share the core classes
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        // Boot delegation makes the bundle load the core package from the parent loader. The
        // bundle then uses the same KerneosContext class, and so the same ThreadLocal, that this
        // code sets.
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "org.ow2.kerneos.core,org.ow2.kerneos.core.*");
        // Components are created synchronously, so the service is already registered when the
        // lookup below runs.
        config.put("ipojo.processing.synchronous", "true");
        felix = new Felix(config);
        felix.start();
        BundleContext context = felix.getBundleContext();
        // Installs iPOJO from the jar holding the Pojo class on the test classpath, and starts it
        // before the login bundle.
        context.installBundle(Pojo.class.getProtectionDomain().getCodeSource().getLocation().toString()).start();
        context.installBundle(new File("target/kerneos-login-1.0-SNAPSHOT.jar").toURI().toString()).start();
        return context.getService(context.getServiceReference(KerneosLogin.class));
    }

    // Arguments: service, user, password
    public static void main(String[] args) throws Exception
    {
        KerneosLogin login = start();
        KerneosSession session = login.newSession();
        // The prints below read this same session object, so they show what login and logout
        // changed.
        KerneosContext.setCurrentContext(new KerneosContext(session));
        try
        {
            // args needs at least three values. With fewer, an ArrayIndexOutOfBoundsException is
            // thrown and the finally block still stops Felix.
            login.login(args[0], args[1], args[2]);
            System.out.println("after login: " + session.getUsername() + " " + session.getRoles());
            login.logout();
            System.out.println("after logout: " + session.getUsername() + " " + session.getRoles());
        } finally
        {
            felix.stop();
        }
    }
}
