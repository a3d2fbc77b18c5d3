/*
 * Receives CEA608ToTimedTextConverter messages; CEA608DecoderBase logs both kinds under one limit.
 */
package com.lanteza.wms.timedtext.cea608;

public interface ICEA608TimedTextParserErrorHandler
{
	public void handleParserWarning(CEA608ToTimedTextConverter converter, String message);

	public void handleParserError(CEA608ToTimedTextConverter converter, String message);
}
