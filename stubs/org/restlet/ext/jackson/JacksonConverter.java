// Stands in for Restlet's org.restlet.ext.jackson.JacksonConverter: registered with the engine to put JSON first; JacksonRepresentation does the conversion.
package org.restlet.ext.jackson;

public class JacksonConverter
{
}
