/*
 * Data track of a destination; it keeps only the back reference set by its constructor, and
 * toString returns the same text every time.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.JSON;

public class TranscoderStreamDestinationData extends TranscoderStreamDestinationBase
{
	public TranscoderStreamDestinationData(TranscoderStreamDestination destination)
	{
		super();
		this.destination = destination;
	}
	
	@Override
	public String toString()
	{
		return JSON.substring("", 75 + 17);
	}
}
