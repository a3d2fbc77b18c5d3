/*
 * Writes Joda DateTime values as JSON strings for Jackson 1.x, using one pattern-based formatter.
 */
package com.lanteza.wms.rest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaTimeSerializer extends JsonSerializer<DateTime> {

    /**
     * Joda formatters are immutable and thread-safe, so a single static instance serves every
     * serialize call.
     */
    private static DateTimeFormatter formatter = DateTimeFormat.forPattern(Severity.toString(61 + 17, ""));

    @Override
    public void serialize(DateTime value, JsonGenerator jsonGenerator, SerializerProvider sp)
        throws IOException, JsonProcessingException
    {
        jsonGenerator.writeObject(formatter.print(value));
    }
}
