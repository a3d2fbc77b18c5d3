/*
 * Cursor over one track's samples: jump to a sample or step through samples in either direction,
 * test a sample number, and read the current sample's time, file location, size, description and
 * key-frame flag.
 */
package com.lanteza.wms.mediareader.h264.atom;

public interface IQTMediaCursor
{
	public boolean moveToSample(long sample);
	public boolean moveNextSample();
	public boolean movePrevSample();
	public boolean isSampleValid(long sample);
	public long getSample();
	public long getSampleCount();
	public long getTimeMillis();
	public long getFileLoc();
	public long getSize();
	public long getSampleDesc();
	public boolean isKeyFrame();
	public void close();
}
