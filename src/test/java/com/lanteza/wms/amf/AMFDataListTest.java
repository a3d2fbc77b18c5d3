/*
 * Checks that AMFDataList writes values to bytes and reads them back. Each test builds values or
 * hand-made byte arrays, serializes or parses them through AMFDataList, and checks the bytes or
 * the values read. The tests cover plain AMF0, the switch to AMF3 for values that need it (shared
 * objects, byte arrays), AMF3 trait references and variable-length integers, AMF0 references, long
 * strings and dates, and how reading stops on an unknown marker or a cut-short array.
 */
package com.lanteza.wms.amf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class AMFDataListTest
{
	/**
	 * Narrows each int to a byte so tests can write unsigned values such as 0xFF, which is stored
	 * as -1.
	 */
	private static byte[] bytes(int... values)
	{
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte)values[i];
		return bytes;
	}

	@Test
	public void connectCommandIsWrittenInAMF0AndReadBack()
	{
		AMFDataObj connectObj = new AMFDataObj();
		connectObj.put("app", "live");
		connectObj.put("tcUrl", "rtmp://localhost/live");
		connectObj.put("fpad", false);
		connectObj.put("objectEncoding", new AMFDataItem(3.0));
		AMFDataList command = new AMFDataList();
		command.add("connect");
		command.add(1.0);
		command.add(connectObj);
		command.add(new AMFDataItem());

		byte[] data = command.serialize();
		// The first 20 bytes are: string marker 2, the 16-bit length 7, the 7 bytes of "connect",
		// number marker 0, the 8 bytes of 1.0 as an IEEE 754 double (0x3FF0000000000000), then
		// object marker 3.
		assertArrayEquals(bytes(2, 0, 7, 'c', 'o', 'n', 'n', 'e', 'c', 't', 0, 0x3F, 0xF0, 0, 0, 0, 0, 0, 0, 3), Arrays.copyOf(data, 20));
		// The object closes with an empty key (0, 0) and end marker 9, and the last byte, 5, is
		// the null written for the no-argument AMFDataItem.
		assertArrayEquals(bytes(0, 0, 9, 5), Arrays.copyOfRange(data, data.length - 4, data.length));

		AMFDataList read = new AMFDataList(data);
		assertEquals(4, read.size());
		assertEquals("connect", read.getString(0));
		assertEquals(1.0, read.getDouble(1), 0.0);
		AMFDataObj obj = read.getObject(2);
		// Keys come back in the order they were put.
		assertEquals(Arrays.asList("app", "tcUrl", "fpad", "objectEncoding"), obj.getKeys());
		assertEquals("rtmp://localhost/live", obj.getString("tcUrl"));
		assertFalse(((AMFDataItem)obj.get("fpad")).booleanValue());
		assertEquals(3, obj.getInt("objectEncoding"));
		assertEquals(5, read.getType(3));
	}

	@Test
	public void valuesAMF0CannotCarrySwitchToAMF3WithReferences()
	{
		AMFDataObj child = new AMFDataObj();
		child.put("name", "cam");
		AMFDataObj info = new AMFDataObj();
		info.put("first", child);
		info.put("second", child);
		info.put("blob", new AMFDataByteArray(bytes(1, 2, 3)));
		info.put("label", "cam");
		AMFDataList list = new AMFDataList();
		list.add("onInfo");
		list.add(0.0);
		list.add(info);

		// Even with encoding 3, the leading values stay AMF0: "onInfo" takes 1+2+6 = 9 bytes and
		// 0.0 takes 9, so byte 18 is the 0x11 marker that switches to AMF3 and byte 19 is the AMF3
		// object marker 0x0A.
		byte[] data = list.serialize(3);
		assertEquals(2, data[0]);
		assertEquals(0x11, data[18]);
		assertEquals(0x0A, data[19]);

		AMFDataList read = new AMFDataList(data);
		assertEquals(3, read.size());
		assertEquals("onInfo", read.getString(0));
		AMFDataObj readInfo = read.getObject(2);
		assertEquals(Arrays.asList("first", "second", "blob", "label"), readInfo.getKeys());
		// Both keys give one instance, so the second write of child went out as an AMF3 reference.
		assertSame(readInfo.get("first"), readInfo.get("second"));
		assertEquals("cam", readInfo.getObject("first").getString("name"));
		assertArrayEquals(bytes(1, 2, 3), (byte[])readInfo.get("blob").getValue());
		assertEquals("cam", readInfo.getString("label"));

		AMFDataList plain = new AMFDataList();
		plain.add("onInfo");
		plain.add(child);
		// "onInfo" fills bytes 0 to 8, so byte 9 is the next marker: 3, an AMF0 object, because
		// child alone needs nothing AMF3 adds.
		assertEquals(3, plain.serialize(3)[9]);
	}

	@Test
	public void sealedTraitsAreReusedByReference()
	{
		// an AMF3 array of two objects of class Pt with the sealed member x; the second refers to the first's traits
		byte[] data = bytes(0x11, 0x09, 0x05, 0x01,
				0x0A, 0x13, 0x05, 'P', 't', 0x03, 'x', 0x04, 0x05,
				0x0A, 0x01, 0x04, 0xFF, 0xFF, 0xFF, 0xFF);
		// Trace: 0x05 is a dense count of 2 ((2<<1)|1) and 0x01 ends the named part; 0x13 gives
		// inline traits with one sealed member; 0x04 0x05 is the integer 5; the second object's
		// 0x01 refers to traits 0; FF FF FF FF is the four-byte form of the 29-bit value -1.
		AMFDataList read = new AMFDataList(data);

		assertEquals(1, read.size());
		AMFDataArray array = (AMFDataArray)read.get(0);
		assertEquals(2, array.size());
		assertEquals(5, ((AMFDataObj)array.get(0)).getInt("x"));
		assertEquals(-1, ((AMFDataObj)array.get(1)).getInt("x"));
	}

	@Test
	public void amf3IntegersUseOneToFourBytes() throws Exception
	{
		// Each pair sits at the edge of a size: the first three bytes carry 7 value bits each and
		// the fourth carries 8, so 0x7F fits one byte while 0x80 needs two, and 0x0FFFFFFF, the
		// largest positive 29-bit value, needs four.
		int[] values = {0x7F, 0x80, 0x3FFF, 0x4000, 0x1FFFFF, 0x200000, 0x0FFFFFFF};
		int[] sizes = {1, 2, 2, 3, 3, 4, 4};
		for (int i = 0; i < values.length; i++)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			AMF3Utils.serializeInt(new DataOutputStream(baos), values[i]);
			byte[] data = baos.toByteArray();
			assertEquals("size of " + values[i], sizes[i], data.length);
			assertEquals(values[i], AMF3Utils.deserializeInt(ByteBuffer.wrap(data)));
		}
	}

	@Test
	public void mixedArrayKeepsDenseAndNamedMembersInAMF3()
	{
		AMFDataMixedArray mixed = new AMFDataMixedArray();
		mixed.put("0", "a");
		mixed.put("1", "b");
		mixed.put("name", new AMFDataByteArray(bytes(9)));
		AMFDataList list = new AMFDataList();
		list.add(mixed);

		AMFDataList read = new AMFDataList(list.serialize(3));

		AMFDataMixedArray readMixed = (AMFDataMixedArray)read.get(0);
		// Type 8 is the AMF0 ECMA array marker, reported even though the value was read from AMF3.
		assertEquals(8, readMixed.getType());
		// The dense members "0" and "1" and the named member keep their order.
		assertEquals(Arrays.asList("0", "1", "name"), readMixed.getKeys());
		assertEquals("a", readMixed.getString("0"));
		assertEquals("b", readMixed.getString("1"));
		assertArrayEquals(bytes(9), (byte[])readMixed.get("name").getValue());
	}

	@Test
	public void amf0ReferencesLongStringsAndDatesAreRead()
	{
		char[] chars = new char[70000];
		Arrays.fill(chars, 'z');
		String longString = new String(chars);
		AMFDataObj obj = new AMFDataObj();
		obj.put("n", 1);
		AMFDataList list = new AMFDataList();
		list.add(obj);
		list.add(longString);
		list.add(new java.util.Date(1234567L));
		byte[] data = list.serialize();
		// The object takes 16 bytes (marker 1, key 3, number 9, end 3), so byte 16 is the next
		// marker: 12, the long-string marker, needed because 70000 chars exceed a 16-bit length.
		assertEquals(12, data[16]);

		ByteBuffer withRef = ByteBuffer.allocate(data.length + 3);
		// Appends an AMF0 reference (marker 7, 16-bit index 0) that points back at the first
		// object read.
		withRef.put(data).put(bytes(7, 0, 0));
		AMFDataList read = new AMFDataList(withRef.array());

		assertEquals(4, read.size());
		assertEquals(longString, read.getString(1));
		assertEquals(1234567L, read.getDate(2).getTime());
		assertSame(read.get(0), read.get(3));
	}

	@Test
	public void unknownMarkerEndsTheListKeepingTheValuesBefore()
	{
		// 0x42 is no known marker: reading stops there, so the number after it is lost.
		AMFDataList read = new AMFDataList(bytes(2, 0, 1, 'a', 0x42, 0, 0x3F, 0xF0, 0, 0, 0, 0, 0, 0));

		assertEquals(1, read.size());
		assertEquals("a", read.getString(0));
		// An index past the end gives null and a negative type.
		assertNull(read.get(1));
		assertTrue(read.getType(1) < 0);
	}

	@Test
	public void aStrictArrayCutShortKeepsTheValuesThatArePresent()
	{
		// an AMF0 strict array that gives three values but holds one
		AMFDataList read = new AMFDataList(bytes(10, 0, 0, 0, 3, 0, 0x3F, 0xF0, 0, 0, 0, 0, 0, 0));

		// The array claims three values but only one is present; reading keeps that one.
		AMFDataArray array = (AMFDataArray)read.get(0);
		assertEquals(1, array.size());
		assertEquals(1.0, ((AMFDataItem)array.get(0)).doubleValue(), 0.0);
	}
}
