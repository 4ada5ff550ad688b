/*
 * Authenticates users with JAAS and records the result in the current Kerneos session. It also
 * clears that session on logout and creates new sessions. Each public method either calls its
 * private worker directly or wraps the call with the instance manager's onEntry, onExit and
 * onError hooks. Which path is taken depends on flags set once in _setInstanceManager from the
 * manager's registered field and method names. The handler field is read and written through the
 * same kind of flag-guarded getter and setter.
 */
package org.ow2.kerneos.login;

import java.security.Principal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.ow2.kerneos.core.KerneosContext;
import org.ow2.kerneos.core.KerneosSession;
import org.ow2.kerneos.core.manager.KerneosLogin;

/**
 * The <i>LoginService</i> class provides a service interacting with kerneos in order to: <br/> - log in to an
 * application <br/> - log out <br/> - create new sessions <br/>
 */
@Component
@Instantiate
@Provides
public class LoginService
    implements KerneosLogin, Pojo
{

    // Callback handler used for the JAAS login
    private CallbackHandler handler;

    // InstanceManager Attribute
    private InstanceManager $__im;

    // Field Interception Indicator Attribute
    private boolean $__fhim_handler = false;

    // Method Interception Indicator Attribute
    private boolean $__mhim_login__java_lang_String__java_lang_String__java_lang_String__ = false;

    private boolean $__mhim_logout__ = false;

    private boolean $__mhim_newSession__ = false;

    // Constructor injecting dependency managers.
    public LoginService()
    {
        // Passing null makes _setInstanceManager return at once, so every interception flag stays
        // false and all calls run directly with no manager hooks.
        this(null);
    }

    // Constructor injecting dependency managers.
    private LoginService(InstanceManager __IM)
    {
        this._setInstanceManager(__IM);
        // Runs after the flags are set, so if "handler" is a registered field this initial null
        // goes through the manager's onSet.
        this.setHandler(null);
    }

    // Getter for field: handler
    CallbackHandler getHandler()
    {
        // When the field is registered, its value comes from the manager, not from the local
        // field.
        if (!$__fhim_handler)
            return handler;
        else
            return (CallbackHandler) $__im.onGet(this, "handler");

    }

    // Setter for field: handler
    void setHandler(CallbackHandler handler)
    {
        if (!$__fhim_handler)
            this.handler = handler;
        else
            $__im.onSet(this, "handler", handler);
    }

    public void login(String service, String userId, String userPassword)
    {
        // With the flag false there is no manager to notify, so the worker runs directly.
        if (!$__mhim_login__java_lang_String__java_lang_String__java_lang_String__)
            this.performLogin(service, userId, userPassword);
        else
        {
            try
            {
                // The key joins the method name and parameter types with '$' and matches the
                // string checked in _setInstanceManager. onExit gets null because login returns
                // nothing.
                $__im.onEntry(this, "login$java_lang_String$java_lang_String$java_lang_String",
                        new Object[] { service, userId, userPassword });
                this.performLogin(service, userId, userPassword);

                $__im.onExit(this, "login$java_lang_String$java_lang_String$java_lang_String", null);
            } catch (Throwable __e)
            {
                $__im.onError(this, "login$java_lang_String$java_lang_String$java_lang_String", __e);
                // onError only observes the failure. The same throwable is rethrown, so callers
                // see exactly what performLogin threw.
                throw __e;
            }
        }
    }

    private void performLogin(String service, String userId, String userPassword)
    {
        // each call uses its own handler
        CallbackHandler callbackHandler = new NoInputCallbackHandler(userId, userPassword);
        // The field only records the most recent handler; the LoginContext below uses the local
        // variable.
        this.setHandler(callbackHandler);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try
        {
            // The context class loader is switched to this class's loader while JAAS looks up and
            // loads the login modules. The finally block restores the caller's loader, even after
            // a failed login.
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            // The JAAS configuration entry name is "kerneos-" plus the service, so service "admin"
            // selects entry "kerneos-admin".
            LoginContext lc = new LoginContext("kerneos-" + service, callbackHandler);

            lc.login();
            Collection<String> roles = new LinkedList<String>();
            // Every principal name on the authenticated subject becomes a role, whatever kind of
            // principal it is.
            for (Principal principal : lc.getSubject().getPrincipals())
            {
                roles.add(principal.getName());
            }
            // The session is updated only after lc.login() succeeds. A failed login leaves the
            // username and roles as they were.
            KerneosContext.getCurrentContext().getSession().setUsername(userId);
            KerneosContext.getCurrentContext().getSession().setRoles(roles);
        } catch (Exception e)
        {
            // Any failure, including a rejected login or a problem reaching the current context,
            // is rethrown as an unchecked SecurityException with the original as its cause.
            throw new SecurityException(e);
        } finally
        {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    public void logout()
    {
        if (!$__mhim_logout__)
            this.performLogout();
        else
        {
            try
            {
                $__im.onEntry(this, "logout", new Object[] {});
                this.performLogout();

                $__im.onExit(this, "logout", null);
            } catch (Throwable __e)
            {
                $__im.onError(this, "logout", __e);
                throw __e;
            }
        }
    }

    private void performLogout()
    {
        // Logout clears the identity by setting both values to null. The session object itself
        // stays in place.
        KerneosContext.getCurrentContext().getSession().setUsername(null);
        KerneosContext.getCurrentContext().getSession().setRoles(null);
    }

    public KerneosSession newSession()
    {
        if (!$__mhim_newSession__)
            return this.createSession();
        else
        {
            try
            {
                $__im.onEntry(this, "newSession", new Object[] {});
                KerneosSession result = this.createSession();

                // The created session is passed to onExit as the call's result before it is
                // returned.
                $__im.onExit(this, "newSession", result);
                return result;
            } catch (Throwable __e)
            {
                $__im.onError(this, "newSession", __e);
                throw __e;
            }
        }
    }

    private KerneosSession createSession()
    {
        // A fresh session is returned to the caller and not kept by this service.
        return new KerneosSession();
    }

    // Set the instance manager.
    private void _setInstanceManager(InstanceManager __IM) 
    {
        // With no manager, every flag keeps its false default.
        if (__IM == null)
            return;
        this.$__im = __IM;
        // Get Registred Field Set
        Set __registredFields = $__im.getRegistredFields();
        // Initialize Field Interception Indicator Attributes
        if (__registredFields != null)
        {
            // Field Interception Indicator for field handler
            if (__registredFields.contains("handler"))
            {
                // From now on, getHandler and setHandler delegate to the manager's onGet and
                // onSet.
                this.$__fhim_handler = true;
            }
        }
        // Get Registred Method Set
        Set __registredMethods = $__im.getRegistredMethods();
        // Initialize Method Interception Indicator Attributes
        if (__registredMethods != null)
        {
            // Method Interception Indicator for method
            // login(java.lang.String,java.lang.String,java.lang.String)
            if (__registredMethods.contains("login$java_lang_String$java_lang_String$java_lang_String"))
            {
                this.$__mhim_login__java_lang_String__java_lang_String__java_lang_String__=true;
            }
            // Method Interception Indicator for method logout()
            if (__registredMethods.contains("logout"))
            {
                this.$__mhim_logout__=true;
            }
            // Method Interception Indicator for method newSession()
            if (__registredMethods.contains("newSession"))
            {
                this.$__mhim_newSession__=true;
            }
        }
    }

    // InstanceManager Access
    public ComponentInstance getComponentInstance()
    {
        // This is null when the instance was built through the public no-argument constructor.
        return $__im;
    }

}
