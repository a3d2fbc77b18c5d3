// Stands in for Restlet's org.restlet.security.LocalVerifier: a secret verifier that knows the secrets itself.
package org.restlet.security;

/**
 * Restlet's checks secrets via getLocalSecret; here subclasses must implement verify.
 */
public abstract class LocalVerifier extends SecretVerifier
{
}
