package com.lanteza.wms.mediacache.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.mediacache.impl.MediaCacheItemFileImpl;
import com.lanteza.wms.mediacache.impl.MediaCacheSourceBasic;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// A cache item cannot be read: its file is opened with a hidden, empty mode, which RandomAccessFile
// refuses, so the item never starts. No test makes a store item either: MediaCacheStoreItem builds its
// file name in a loop that pads with a hidden (empty) string and never ends; a store with no room for
// the item keeps the cache from creating one.
public class MediaCacheTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MediaCache mediaCache = new MediaCache();

	private static MediaCacheStore store(String path, long maxSize)
	{
		MediaCacheStore store = new MediaCacheStore();
		store.setPath(path);
		store.setMaxSize(maxSize);
		store.init();
		return store;
	}

	@After
	public void shutdown()
	{
		mediaCache.shutdown();
	}

	// A media name goes to the source whose prefix it starts with. The item made for it cannot be opened, so no
	// reader is given and no entry is kept that a later request would wait for.
	@Test
	public void mediaNameGoesToTheSourceOfItsPrefixAndAnItemNotMadeIsNotKept()
	{
		MediaCacheSourceBasic source = new MediaCacheSourceBasic();
		source.setPrefix("local/");
		source.setBaseClass(MediaCacheItemFileImpl.class.getName());
		mediaCache.addSource("local", source);

		assertSame(source, mediaCache.getSourceFromMediaName("local/sample.mp4"));
		assertNull(mediaCache.getSourceFromMediaName("remote/sample.mp4"));
		assertNull(mediaCache.acquireReader("local/sample.mp4"));
		assertEquals(0, mediaCache.getItemCount());
	}

	// A source given no prefix fails while a name is matched to it; that failed creation leaves no entry behind
	// for the next request of the same name to wait on.
	@Test(timeout = 10000)
	public void failedItemCreationLeavesNoEntryToWaitOn()
	{
		mediaCache.addSource("noprefix", new MediaCacheSourceBasic());

		assertNull(mediaCache.acquireReader("local/sample.mp4"));
		assertNull(mediaCache.acquireReader("local/sample.mp4"));
		assertEquals(0, mediaCache.getItemCount());
	}

	@Test
	public void newItemGoesToTheStoreWithMostRoomAndToNoneWhenAllAreFull() throws Exception
	{
		MediaCacheStore small = store(folder.newFolder("small").getAbsolutePath(), 1000);
		MediaCacheStore large = store(folder.newFolder("large").getAbsolutePath(), 100000);
		MediaCacheStores stores = new MediaCacheStores();
		stores.add(small);
		stores.add(large);

		assertSame(large, stores.getNextStore(800));
		assertEquals(80, small.getPercentFull(800));
		assertNull(stores.getNextStore(200000));

		mediaCache.addStore(small);
		assertNull(mediaCache.getNextStoreItem(5000));
		assertEquals(0, small.getItemsInStore());
	}

	@Test
	public void pendingSourceReadsAreKeptUnderTheirLimit()
	{
		MediaCachePendingRequestTracker tracker = new MediaCachePendingRequestTracker(1000);
		assertTrue(tracker.incPendingRequestSizeIfOK(600));
		assertFalse(tracker.incPendingRequestSizeIfOK(500));
		assertEquals(600, tracker.getPendingRequestSize());
		tracker.decPendingRequestSize(600);
		assertTrue(tracker.incPendingRequestSizeIfOK(1000));
	}
}
