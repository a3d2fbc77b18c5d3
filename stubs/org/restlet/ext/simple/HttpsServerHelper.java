// Stands in for Restlet's Simple-framework HTTPS server connector: serves HTTPS through the JDK's com.sun.net.httpserver, with the key store named in the server's parameters.
package org.restlet.ext.simple;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.restlet.Server;
import org.restlet.util.Series;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class HttpsServerHelper extends HttpServerHelper
{
	public HttpsServerHelper(Server server)
	{
		super(server);
	}

	@Override
	protected String getScheme()
	{
		return "https";
	}

	@Override
	protected HttpServer createServer(InetSocketAddress address) throws IOException
	{
		Series parameters = server.getContext().getParameters();
		final String cipherSuites = parameters.getFirstValue("enabledCipherSuites");
		final String protocols = parameters.getFirstValue("enabledProtocols");
		HttpsServer httpsServer = HttpsServer.create(address, 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(createSslContext(parameters))
		{
			@Override
			public void configure(HttpsParameters params)
			{
				SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
				if (cipherSuites != null && !cipherSuites.trim().isEmpty())
					sslParameters.setCipherSuites(cipherSuites.trim().split("\\s+"));
				if (protocols != null && !protocols.trim().isEmpty())
					sslParameters.setProtocols(protocols.trim().split("\\s+"));
				params.setSSLParameters(sslParameters);
			}
		});
		return httpsServer;
	}

	// The key store path, passwords, type, key manager algorithm and protocol come from the parameters; without a key store the JVM's default context serves.
	private static SSLContext createSslContext(Series parameters) throws IOException
	{
		String keyStorePath = parameters.getFirstValue("keyStorePath");
		try
		{
			if (keyStorePath == null || keyStorePath.isEmpty())
				return SSLContext.getDefault();
			String keyStorePassword = parameters.getFirstValue("keyStorePassword");
			String keyPassword = parameters.getFirstValue("keyPassword");
			String keyStoreType = parameters.getFirstValue("keyStoreType");
			String algorithm = parameters.getFirstValue("keyManagerAlgorithm");
			String protocol = parameters.getFirstValue("sslProtocol");
			KeyStore keyStore = KeyStore.getInstance(keyStoreType == null || keyStoreType.isEmpty() ? KeyStore.getDefaultType() : keyStoreType);
			InputStream in = new FileInputStream(keyStorePath);
			try
			{
				keyStore.load(in, keyStorePassword == null ? null : keyStorePassword.toCharArray());
			}
			finally
			{
				in.close();
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(algorithm == null || algorithm.isEmpty() ? KeyManagerFactory.getDefaultAlgorithm() : algorithm);
			String password = keyPassword != null ? keyPassword : keyStorePassword;
			keyManagers.init(keyStore, password == null ? null : password.toCharArray());
			SSLContext context = SSLContext.getInstance(protocol == null || protocol.isEmpty() ? "TLS" : protocol);
			// Trust store and client-authentication settings are not read in this stub, so the
			// context gets the JDK's default trust managers and never asks for client
			// certificates, whereas Restlet's SSL context factory also takes parameters such as
			// trustStorePath and needClientAuthentication.
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}
}
