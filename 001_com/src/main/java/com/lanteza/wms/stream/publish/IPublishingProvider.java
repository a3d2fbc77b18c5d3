/*
 * Source that Stream asks again and again to play into a Publisher. When play returns false,
 * Stream closes the provider and opens the next playlist item.
 */
package com.lanteza.wms.stream.publish;

public interface IPublishingProvider
{
	public boolean play(Publisher publisher);
	public boolean seek(long absTimecode);
	public boolean seek(long absTimecode, int requestSegment);
	public void setDuration(long duration);
	public void setRealTimeStartTime(long realTimeStart);
	public void setSendOnMetadata(boolean sendOnMetadata);
	public void close();
}
