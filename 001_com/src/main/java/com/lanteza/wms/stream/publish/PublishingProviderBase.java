/*
 * Keeps the send-onMetadata flag, true by default, for publishing providers; subclasses implement
 * playing, seeking, timing and closing.
 */
package com.lanteza.wms.stream.publish;

public abstract class PublishingProviderBase implements IPublishingProvider
{
	protected boolean sendOnMetadata = true;

	public void setSendOnMetadata(boolean sendOnMetadata)
	{
		this.sendOnMetadata = sendOnMetadata;
	}
}
