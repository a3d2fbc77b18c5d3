/*
 * play appends items to a playlist, publishes the stream name once and starts a daemon thread.
 * Every 20 ms, under lock, that thread opens the next item's provider when none is open and calls
 * its play; a false result closes the provider, and the next one is opened without sleeping. The
 * thread ends when no item can be opened or when closeAndWait stops it. The playlist, provider,
 * thread and published state are used only under lock.
 */
package com.lanteza.wms.stream.publish;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a playlist of recorded files and live streams as one live stream. Each item is read
 * by a publishing provider on the stream's own thread; the next item continues the timecodes of
 * the one before.
 */
public class Stream implements Runnable
{
	private static final Class<Stream> CLASS = Stream.class;
	private static final long IDLE_SLEEP = 20;

	private Publisher publisher = null;
	private String name = null;
	private List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
	/**
	 * -1 means nothing has been opened yet; openNextProvider advances before reading, so the first
	 * item is index 0.
	 */
	private int playlistIndex = -1;
	private IPublishingProvider provider = null;

	private boolean repeat = true;
	private boolean unpublishOnEnd = false;
	private int timeOffsetBetweenItems = 0;
	private boolean sendOnMetadata = true;
	private double vodSpeed = 1.0;

	/**
	 * Null when no play thread runs; running tells the thread to keep looping.
	 */
	private Thread thread = null;
	private boolean running = false;
	private boolean published = false;
	private Object lock = new Object();

	/**
	 * Returns null when the publisher cannot be created.
	 */
	public static Stream createInstance(IVHost vhost, String appName, String appInstanceName, String name)
	{
		Publisher publisher = Publisher.createInstance(vhost, appName, appInstanceName);
		if (publisher == null)
			return null;

		Stream stream = new Stream();
		stream.publisher = publisher;
		stream.name = name;
		return stream;
	}

	private Stream()
	{
	}

	// start: -2 live stream if published else file, -1 live stream only, 0 or more file from start seconds; length: seconds to play, -1 to the end
	public void play(String itemName, int start, int length, boolean reset)
	{
		synchronized (lock)
		{
			// The thread, if it runs, opens the new first item on its next pass.
			if (reset)
			{
				playlist.clear();
				playlistIndex = -1;
				closeProvider();
			}
			// Each item records its position in the playlist.
			playlist.add(new PlaylistItem(itemName, start, length, playlist.size()));

			if (!published)
			{
				publisher.publish(name);
				published = true;
			}

			// A thread starts only when none is recorded; run clears the field when the playlist
			// ends, so a later play starts a new one.
			if (thread == null)
			{
				running = true;
				thread = new Thread(this, "Stream:" + name);
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	public void run()
	{
		while (true)
		{
			boolean doSleep = true;
			synchronized (lock)
			{
				if (!running)
					break;

				// The thread ends here when repeat is off and the end is reached, when the
				// playlist is empty, or when every item fails to open.
				if (provider == null && !openNextProvider())
				{
					running = false;
					thread = null;
					if (unpublishOnEnd && published)
					{
						publisher.unpublish();
						published = false;
					}
					break;
				}

				// play runs while the lock is held, so play, closeAndWait and the other locked
				// steps wait for it.
				if (!provider.play(publisher))
				{
					closeProvider();
					doSleep = false;
				}
			}

			if (doSleep)
			{
				try
				{
					Thread.sleep(IDLE_SLEEP);
				}
				catch (InterruptedException e)
				{
					// An interrupt during the sleep leaves the loop.
					break;
				}
			}
		}
	}

	/**
	 * Each item is tried at most once per call. Example with three items, index 2 and repeat on:
	 * it tries 0, then 1, then 2, skipping items whose provider cannot be created. With repeat off
	 * at the last item, it returns false and the index stays at the last item.
	 */
	private boolean openNextProvider()
	{
		int itemCount = playlist.size();
		for (int tries = 0; tries < itemCount; tries++)
		{
			playlistIndex++;
			if (playlistIndex >= itemCount)
			{
				if (!repeat)
				{
					playlistIndex = itemCount - 1;
					return false;
				}
				playlistIndex = 0;
			}

			PlaylistItem item = playlist.get(playlistIndex);
			// Example: with a publisher max timecode of 30000 and a 500 gap, the next item starts
			// at 30500. For the first item with a max timecode of 0, no gap is added.
			long timeOffset = publisher.getMaxTimecode();
			if (playlistIndex > 0 || timeOffset > 0)
				timeOffset += timeOffsetBetweenItems;

			IPublishingProvider newProvider = createProvider(item, timeOffset);
			if (newProvider != null)
			{
				provider = newProvider;
				return true;
			}
		}
		return false;
	}

	private IPublishingProvider createProvider(PlaylistItem item, long timeOffset)
	{
		boolean isPublished = publisher.getAppInstance().getStreams().getStream(item.getName()) != null;
		// Only a start of -1 can reach the warning below, since -2 falls back to the file when the
		// stream is absent.
		boolean isLive = item.getStart() == -1 || (item.getStart() == -2 && isPublished);
		if (isLive && !isPublished)
		{
			WMSLoggerFactory.getLogger(CLASS).warn("Stream.play: live stream not found: " + item.getName());
			return null;
		}

		IPublishingProvider newProvider = null;
		if (isLive)
			newProvider = new PublishingProviderLive(publisher, timeOffset, item.getName());
		else
		{
			PublishingProviderMediaReader readerProvider = new PublishingProviderMediaReader(publisher, timeOffset, item.getName());
			readerProvider.setSpeed(vodSpeed);
			// A start of 0 plays from the beginning without a seek; a start of 5 seeks to 5000 ms.
			if (item.getStart() > 0)
				readerProvider.seek(item.getStart() * 1000L);
			newProvider = readerProvider;
		}

		// A length of 10 sets 10000 ms; 0 or -1 sets no duration.
		if (item.getLength() > 0)
			newProvider.setDuration(item.getLength() * 1000L);
		newProvider.setSendOnMetadata(sendOnMetadata);
		newProvider.setRealTimeStartTime(System.currentTimeMillis());
		return newProvider;
	}

	private void closeProvider()
	{
		if (provider != null)
			provider.close();
		provider = null;
	}

	/**
	 * Stops the thread and waits for it, except when called from the play thread itself, which
	 * cannot join itself. Then it closes the provider, unpublishes if needed and closes the
	 * publisher.
	 */
	public void closeAndWait()
	{
		Thread playThread = null;
		synchronized (lock)
		{
			running = false;
			playThread = thread;
			thread = null;
		}

		if (playThread != null && playThread != Thread.currentThread())
		{
			try
			{
				playThread.join();
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt status; the cleanup below still runs.
				Thread.currentThread().interrupt();
			}
		}

		synchronized (lock)
		{
			closeProvider();
			if (published)
				publisher.unpublish();
			published = false;
			publisher.close();
		}
	}

	public String getName()
	{
		return name;
	}

	public Publisher getPublisher()
	{
		return publisher;
	}

	/**
	 * These settings are read when the next provider opens, so they affect later items, not the
	 * open one.
	 */
	public void setRepeat(boolean repeat)
	{
		this.repeat = repeat;
	}

	public void setUnpublishOnEnd(boolean unpublishOnEnd)
	{
		this.unpublishOnEnd = unpublishOnEnd;
	}

	public void setTimeOffsetBetweenItems(int timeOffsetBetweenItems)
	{
		this.timeOffsetBetweenItems = timeOffsetBetweenItems;
	}

	public void setSendOnMetadata(boolean sendOnMetadata)
	{
		this.sendOnMetadata = sendOnMetadata;
	}

	public void setVODSpeed(double vodSpeed)
	{
		this.vodSpeed = vodSpeed;
	}
}
