/*
 * Checks that DvrMbrSimpleAlignmentResolver.createAlignment adds entries only for bitrates that
 * have a store. The interfaces are stubbed with dynamic proxies that answer the named methods and
 * return null for all others. The alignment offers bitrates 400000 and 800000 but returns a store
 * only for 800000, and it records every entry passed to add.
 */
package com.lanteza.wms.dvr.mbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamStore;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class DvrMbrSimpleAlignmentResolverTest
{
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, java.lang.reflect.InvocationHandler handler)
	{
		// The cast is sound because the proxy implements exactly the interface passed in.
		return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
	}

	@Test
	public void aBitrateWithoutAStoreIsSkippedWhenTheAlignmentIsCreated()
	{
		IDvrManifest manifest = stub(IDvrManifest.class, (proxy, method, args) -> null);
		IDvrStreamStore store = stub(IDvrStreamStore.class, (proxy, method, args) ->
		{
			switch (method.getName())
			{
				case "getStreamName":
					return "high";
				case "getManifest":
					return manifest;
				default:
					return null;
			}
		});
		List<DvrPlaylistAlignmentEntry> added = new ArrayList<DvrPlaylistAlignmentEntry>();
		IDvrMbrPlaylistAlignment alignment = stub(IDvrMbrPlaylistAlignment.class, (proxy, method, args) ->
		{
			switch (method.getName())
			{
				case "getBitRates":
					return new TreeSet<Long>(Arrays.asList(400000L, 800000L));
				case "getStore":
					// args[0] is a boxed Long, so it is compared with the long literal 800000L; an
					// int literal would box to an Integer and never match.
					return args[0].equals(800000L) ? store : null;
				case "getAlignmentType":
					return 9;
				case "getProperties":
					return new WMSProperties();
				case "add":
					added.add((DvrPlaylistAlignmentEntry)args[0]);
					return null;
				default:
					return null;
			}
		});

		new DvrMbrSimpleAlignmentResolver(alignment).createAlignment();

		// Only the 800000 bitrate has a store, so exactly one entry is added, and it carries that
		// store and that bitrate.
		assertEquals(1, added.size());
		assertSame(store, added.get(0).getStore());
		assertEquals(Long.valueOf(800000L), added.get(0).getBitRate());
	}
}
