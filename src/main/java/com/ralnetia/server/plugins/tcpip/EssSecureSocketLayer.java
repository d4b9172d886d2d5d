/*
 * Builds server socket factories. Any type other than "TLS" gets the platform default. For "TLS",
 * an SSLContext is set up with SunX509 key managers over a JKS key store read from the file
 * "testkeys" in the working directory; the store is unlocked with the server.tcpip.ssl.passphrase
 * property, or a fixed default when that property is unset. VMs whose version starts with "1.3"
 * are sent to getServerSocketFactory131, which takes the same steps using fully qualified class
 * names.
 */
package com.ralnetia.server.plugins.tcpip;

import com.ralnetia.api.session.RalnetiaProperties;
import com.brinera.dsf.server.framework.DsfLoggingService;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EssSecureSocketLayer
{
    public static ServerSocketFactory getServerSocketFactory(String type)
	{
		// If the version property cannot be read, the error is ignored and the VM is treated as
		// not 1.3.
		boolean s_use131 = false;

		try
		{
			String vmVersion = System.getProperty("java.vm.version");
			if(vmVersion != null && vmVersion.startsWith("1.3"))
				s_use131 = true;
		}
		catch(Throwable e)
		{
		}

		if(s_use131)
			return getServerSocketFactory131(type);
		
        // type must not be null, and the match is case-sensitive, so "tls" gets the plain factory.
        if (type.equals("TLS"))
		{
			ServerSocketFactory ret = null;

			KeyManagerFactory kmf = null;
			KeyStore ks = null;
			char passphrase[] = null;
			SSLContext ctx = null;

			try
			{
                passphrase = RalnetiaProperties.getInstance().getProperties().getProperty("server.tcpip.ssl.passphrase", "passphrase").toCharArray();
				ctx = SSLContext.getInstance("TLS");
				kmf = KeyManagerFactory.getInstance("SunX509");
				ks = KeyStore.getInstance("JKS");
				FileInputStream in = new FileInputStream("testkeys");
				try
				{
					// The same passphrase opens the store and, in kmf.init, the keys, so both
					// passwords must match.
					ks.load(in, passphrase);
				}
				finally
				{
					in.close();
				}

				kmf.init(ks, passphrase);
				// Null trust managers and a null random source leave those to the provider's
				// defaults.
				ctx.init(kmf.getKeyManagers(), null, null);

				ret = ctx.getServerSocketFactory();
			}
			catch(Exception e)
			{
                DsfLoggingService.sm_logError(e.getMessage());
                // The message is logged, then the failure is rethrown unchecked with its cause, so
                // the caller never receives a null factory.
                throw new RuntimeException("TLS server socket factory could not be created", e);
			}
			return ret;
        }
        else
            return ServerSocketFactory.getDefault();
    }

    public static ServerSocketFactory getServerSocketFactory131(String type)
	{
        if (type.equals("TLS"))
		{
			ServerSocketFactory ret = null;

			javax.net.ssl.KeyManagerFactory kmf = null;
			KeyStore ks = null;
			char passphrase[] = null;
			javax.net.ssl.SSLContext ctx = null;

			try
			{
                passphrase = RalnetiaProperties.getInstance().getProperties().getProperty("server.tcpip.ssl.passphrase", "passphrase").toCharArray();
				ctx = javax.net.ssl.SSLContext.getInstance("TLS");
				kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
				ks = KeyStore.getInstance("JKS");
				FileInputStream in = new FileInputStream("testkeys");
				try
				{
					ks.load(in, passphrase);
				}
				finally
				{
					in.close();
				}

				kmf.init(ks, passphrase);
				ctx.init(kmf.getKeyManagers(), null, null);

				ret = ctx.getServerSocketFactory();
			}
			catch(Exception e)
			{
                DsfLoggingService.sm_logError(e.getMessage());
                throw new RuntimeException("TLS server socket factory could not be created", e);
			}
			return ret;
        }
        else
            return ServerSocketFactory.getDefault();
    }
}
