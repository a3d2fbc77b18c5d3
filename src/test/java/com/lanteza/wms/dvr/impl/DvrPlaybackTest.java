/*
 * Runs DVR playlist requests against stores that DvrTestStores fills inside a server started once
 * per class. Each test gives its store its own stream name, so the stores don't collide in the
 * shared application instance. The tests cover a start-and-duration request and the multibitrate
 * alignment applied to it, clamping to the recorded range, a store with no chunks, a live store,
 * and converting packet and UTC times to DVR time after the packet timestamps reset.
 */
package com.lanteza.wms.dvr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrBasePlaylistRequestDelegate;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrManifestTimeMapEntry;
import com.lanteza.wms.dvr.DvrPlayerAdapterBase;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamStoreState;
import com.lanteza.wms.dvr.DvrTimeScaleUtils;
import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.TimeMapRecord;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignmentManager;
import com.lanteza.wms.dvr.mbr.DvrMbrShiftedEntry;
import com.lanteza.wms.dvr.mbr.DvrMbrUtils;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DvrPlaybackTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared by every test and set once by startServer, so a store filled in one test is still
	 * present during the next.
	 */
	private static IApplicationInstance appInstance;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The store files go under the class rule's temporary folder, which is removed after the
		// class finishes.
		appInstance = DvrTestStores.startServer(folder.newFolder("dvr"));
	}

	@AfterClass
	public static void stopServer()
	{
		DvrTestStores.stopServer();
	}

	// the start and duration query parameters are named by hidden settings: both are read from the parameter of the empty name
	private static Map<String, String> startAndDuration(long millis)
	{
		return Collections.singletonMap("", Long.toString(millis));
	}

	@Test
	public void aRequestSelectsTheSameChunksOfEveryRenditionOnTheAlignedPlaylist()
	{
		// Two renditions filled with identical entries, so the same request should pick the same
		// chunks from each.
		List<IDvrStreamStore> stores = Arrays.asList(
				DvrTestStores.fillStore(appInstance, "show_360.0", DvrTestStores.recordedEntries(4, 0, 10000, 1700000010000L)),
				DvrTestStores.fillStore(appInstance, "show_720.0", DvrTestStores.recordedEntries(4, 0, 10000, 1700000010000L)));

		// The start and the duration both come from the one parameter, 2000, so the request runs
		// from 2000 to 2000 + 2000 = 4000 in DVR time, as the asserts below expect.
		DvrPlaylistRequest request = new DvrStartDurationPlaylistRequestDelegate().getDvrPlaylistRequest(null, stores, startAndDuration(2000));
		// The alignment covers the bitrates 360000 and 720000 and is built over the same store
		// list, in the same order as the request.
		IDvrMbrPlaylistAlignment alignment = DvrMbrAlignmentManager.getInstance().getDvrMbrPlaylistAlignment(null, Arrays.asList(360000L, 720000L), stores);

		assertEquals(DvrTimeScale.DVR_TIME, request.getTimeScale());
		assertEquals(2000, request.getPlaylistStart());
		assertEquals(4000, request.getPlaylistEnd());
		assertEquals(DvrTimeScale.PACKET_TIME, alignment.getTimeScale());
		for (IDvrStreamStore store : stores)
		{
			// The chunks recorded between the request's start and end are turned into shifted
			// entries under the alignment; for both renditions the first must be chunk index 1,
			// covering 2000 to 4000.
			List<DvrManifestEntry> chunks = store.getManifest().getRecordedEntries(9, request.getPlaylistStart(), request.getPlaylistEnd());
			List<DvrMbrShiftedEntry> playlist = DvrPlayerAdapterBase.dvrEntriesToShiftedEntries(false, false, false, store, chunks, request, alignment);
			assertEquals(1, playlist.get(0).index);
			assertEquals(2000, playlist.get(0).start);
			assertEquals(4000, playlist.get(0).stop);
		}
	}

	@Test
	public void theRequestedRangeIsKeptWithinTheRecording()
	{
		// Three chunks starting at DVR time 4000; the asserts below show the recording ending at
		// 10000.
		List<IDvrStreamStore> stores = Collections.singletonList(DvrTestStores.fillStore(appInstance, "late.0", DvrTestStores.recordedEntries(3, 4000, 0, 1700000000000L)));
		DvrStartDurationPlaylistRequestDelegate delegate = new DvrStartDurationPlaylistRequestDelegate();

		// before the recording: the request starts at its first chunk and, ending before it, has no duration
		DvrPlaylistRequest early = delegate.getDvrPlaylistRequest(null, stores, startAndDuration(1000));
		// 1000 + 1000 ends at 2000, before the first chunk at 4000, so both the start and the end
		// move to 4000.
		assertEquals(4000, early.getPlaylistStart());
		assertEquals(4000, early.getPlaylistEnd());

		// past the recording: start and end are its end
		DvrPlaylistRequest late = delegate.getDvrPlaylistRequest(null, stores, startAndDuration(20000));
		// A start of 20000 is past the end at 10000, so the start and the end are both 10000.
		assertEquals(10000, late.getPlaylistStart());
		assertEquals(10000, late.getPlaylistEnd());

		// running over its end: the end is cut to it
		DvrPlaylistRequest over = delegate.getDvrPlaylistRequest(null, stores, startAndDuration(6000));
		// 6000 + 6000 = 12000 runs past 10000; the start stays at 6000 and the end drops to 10000.
		assertEquals(6000, over.getPlaylistStart());
		assertEquals(10000, over.getPlaylistEnd());
	}

	@Test
	public void aRequestOnStoresWithoutRecordedChunksIsLeftPending()
	{
		// The store is filled from an empty list, so it has no recorded entry at all.
		List<IDvrStreamStore> stores = Collections.singletonList(DvrTestStores.fillStore(appInstance, "empty.0", new ArrayList<DvrManifestEntry>()));

		// the streamers wait and ask again while the request is null
		assertNull(new DvrStartDurationPlaylistRequestDelegate().getDvrPlaylistRequest(null, stores, startAndDuration(2000)));
	}

	@Test
	public void aLiveStoreGetsAnOpenEndedRequestFromItsFirstChunk()
	{
		IDvrStreamStore store = DvrTestStores.fillStore(appInstance, "live.0", DvrTestStores.recordedEntries(3, 0, 0, 1700000000000L));
		// The assert on isLive below depends on this state change taking effect for the store.
		store.getDvrManager().stateChange("live.0", new DvrStreamStoreState(true, false, true, false, true));

		// The base delegate is given a null parameter map, and the request must still start at the
		// first chunk, DVR time 0.
		DvrPlaylistRequest request = new DvrBasePlaylistRequestDelegate().getDvrPlaylistRequest(null, store, null);

		assertTrue(store.isLive());
		assertTrue(request.isLiveRequest());
		assertEquals(0, request.getPlaylistStart());
	}

	@Test
	public void packetTimesAfterATimestampResetMapToTheirOwnSegmentOfTheDvrTimeline()
	{
		// Four entries starting at DVR time 0 with packet times starting at 50000; the time-map
		// entry added next makes packet time 0 match DVR time 8000.
		IDvrStreamStore store = DvrTestStores.fillStore(appInstance, "reset.0", DvrTestStores.recordedEntries(4, 0, 50000, 1700000000000L));
		// the encoder restarted at 8 s DVR time with packet times from 0
		store.getDvrManager().addManifestEntries("reset.0", Collections.<DvrManifestEntry>singletonList(new DvrManifestTimeMapEntry(1, 4, 8000, 0, 1700000008000L, new TimeMapRecord(8000, 0, 1700000008000L))), null);

		// Packet times 1000 to 3000 belong to the segment after the reset, so they map to 8000 +
		// 1000 = 9000 and 8000 + 3000 = 11000.
		DvrPlaylistRequest packetRequest = new DvrPlaylistRequest(DvrTimeScale.PACKET_TIME);
		packetRequest.setPlaylistStart(1000);
		packetRequest.setPlaylistEnd(3000);
		// The store's UTC time 1700000000000 is DVR time 0, so 1700000004000 maps to DVR time
		// 4000.
		DvrPlaylistRequest utcRequest = new DvrPlaylistRequest(DvrTimeScale.UTC_TIME);
		utcRequest.setPlaylistStart(1700000004000L);

		assertEquals(9000, DvrTimeScaleUtils.convertToDvrTimeScale(store, packetRequest).getPlaylistStart());
		assertEquals(11000, DvrTimeScaleUtils.convertToDvrTimeScale(store, packetRequest).getPlaylistEnd());
		assertEquals(4000, DvrTimeScaleUtils.convertToDvrTimeScale(store, utcRequest).getPlaylistStart());
		// The packet times go from 50000 and up back to 0, so they are not increasing.
		assertFalse(DvrMbrUtils.arePacketTimesIncreasing(store));
		// With packet times not increasing, the alignment for this store uses UTC time rather than
		// packet time.
		assertEquals(DvrTimeScale.UTC_TIME, DvrMbrAlignmentManager.getInstance().getDvrMbrPlaylistAlignment(null, Collections.singletonList(1L), Collections.singletonList(store)).getTimeScale());
	}
}
