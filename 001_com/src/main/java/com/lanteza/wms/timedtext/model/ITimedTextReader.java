/*
 * Contract for reading a caption file: init names the file within an application and stream, the
 * setters pass in the media reader item and properties, open and close manage access, and
 * getTimedText yields the parsed captions.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderItem;

public interface ITimedTextReader
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, String rootStr, String directory, String fileName);

	public void setMediaReaderItem(MediaReaderItem mediaReaderItem);

	public void setProperties(WMSProperties properties);

	public boolean exists();

	public void open();

	public void close();

	public boolean isOpen();

	public String getPath();

	public String getMediaExtension();

	public boolean hasValidContents();

	public TimedTextRepresentation getTimedText();
}
