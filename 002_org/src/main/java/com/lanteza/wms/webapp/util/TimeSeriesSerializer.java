/*
 * Writes a TimeSeries as a JSON object with a "series" array of [time, value] pairs and a "label"
 * string. For each row, a DateTime in the first slot becomes epoch milliseconds, and any other
 * value becomes JSON null.
 */
package com.lanteza.wms.webapp.util;

import com.lanteza.wms.webapp.models.TimeSeries;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.DateTime;

public class TimeSeriesSerializer extends JsonSerializer<TimeSeries> {

	public void serialize(TimeSeries value, JsonGenerator generator, SerializerProvider provider)
			throws IOException, JsonProcessingException {

		generator.writeStartObject();

		generator.writeFieldName("series");		
		generator.writeStartArray();
		Object[][] series = value.getSeries();
		for (int i = 0; i < series.length; i++) {
			// t stays null unless the first element really is a DateTime, so a missing or
			// differently typed time writes null instead of failing the cast.
			DateTime t = null;
			if (series[i][0] instanceof DateTime)
				t = (DateTime) series[i][0];
			
			generator.writeStartArray();
			if (t == null)
				generator.writeNull();
			else
				generator.writeNumber(t.getMillis());
			// Only Long and Integer values are written; for any other type or null nothing is
			// emitted, so that row's array holds just the time entry.
			if (series[i][1] instanceof Long)
				generator.writeNumber((Long)series[i][1]);
			else if (series[i][1] instanceof Integer)
				generator.writeNumber((Integer)series[i][1]);
			generator.writeEndArray();
			
		}
		generator.writeEndArray();
		
		generator.writeFieldName("label");
		generator.writeString(value.getLabel());
		
		generator.writeEndObject();
	}

}
