/*
 * Carries a user certificate through a JAAS callback exchange: a login module reads it with the
 * getter after a callback handler fills it in with the setter.
 */
package org.ow2.kerneos.login;

import java.io.Serializable;
import java.security.cert.Certificate;

import javax.security.auth.callback.Callback;

public class CertificateCallback
    implements Callback, Serializable
{
    private Certificate userCertificate = null;

    public Certificate getUserCertificate()
    {
        return this.userCertificate;
    }

    public void setUserCertificate(Certificate userCertificate)
    {
        this.userCertificate = userCertificate;
    }
}
