/*
 * Binds a session to the calling thread through a static ThreadLocal, so code later running on the
 * same thread can reach it without it being passed along.
 */
package org.ow2.kerneos.core;

/**
 * The <i>KerneosContext</i> class holds the session of the request that the current thread serves.
 */
public class KerneosContext
{
    // Context of each thread
    private static final ThreadLocal<KerneosContext> currentContext = new ThreadLocal<KerneosContext>();

    private final KerneosSession session;

    public KerneosContext(KerneosSession session)
    {
        this.session = session;
    }

    public static KerneosContext getCurrentContext()
    {
        // Returns null on a thread that has not called setCurrentContext.
        return currentContext.get();
    }

    public static void setCurrentContext(KerneosContext context)
    {
        currentContext.set(context);
    }

    public KerneosSession getSession()
    {
        return this.session;
    }
}
