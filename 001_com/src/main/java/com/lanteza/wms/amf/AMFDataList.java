/*
 * Holds an ordered list of AMF values and converts it to and from a byte stream of back-to-back
 * encoded values. Decoding reads values from a buffer until it is empty and appends each one,
 * while encoding walks the list in order and writes each value, optionally after a stream header.
 * A context object carries the object encoding from one value to the next. Both directions set it
 * back to AMF0 after every value, so a switch to AMF3 covers only one value. The typed adders,
 * setters and getters wrap and unwrap plain values as AMFDataItem elements.
 */
package com.lanteza.wms.amf;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AMFDataList extends AMFData {
	/**
	 * Backing list in insertion order; getValue hands out this same list, so a caller that changes
	 * it changes this object.
	 */
	private List items = new ArrayList();

	public AMFDataList() {
		// Type code 10 marks a list; each constructor sets it before any decoding starts.
		super.type = 10;
	}

	public AMFDataList(byte[] bytes) {
		super.type = 10;
		// Decodes the whole buffer as a sequence of values; a decode failure is logged and keeps
		// the values read so far.
		deserialize(ByteBuffer.wrap(bytes));
	}
	
	public AMFDataList(byte[] bytes, int offset, int length) {
		super.type = 10;
		deserialize(ByteBuffer.wrap(bytes, offset, length));
	}

	public AMFDataList(ByteBuffer buffer) {
		super.type = 10;
		deserialize(buffer);
	}

	public AMFDataList(ByteBuffer buffer, AMFDataContextDeserialize contextDeserialize) {
		super.type = 10;
		deserialize(buffer, contextDeserialize);
	}
	
	public AMFData remove(int index) {
		// An index at or past the end returns null; a negative index is not checked here, so the
		// list throws.
		if (index < items.size()) 
			return (AMFData)items.remove(index);
		return null;
	}

	public int size() {
		return items.size();
	}
	
	public void add(AMFData value) {
		items.add(value);
	}

	public void add(String value) {
		items.add(new AMFDataItem(value));
	}

	public void add(double value) {
		items.add(new AMFDataItem(value));
	}

	public void add(int value) {
		items.add(new AMFDataItem(value));
	}

	public void add(long value) {
		items.add(new AMFDataItem(value));
	}

	public void add(Date value) {
		items.add(new AMFDataItem(value));
	}

	public void add(boolean value) {
		items.add(new AMFDataItem(value));
	}
	
	public void add(int index, AMFData value) {
		items.add(index, value);
	}

	public void add(int index, String value) {
		items.add(index, new AMFDataItem(value));
	}

	public void add(int index, double value) {
		items.add(index, new AMFDataItem(value));
	}

	public void add(int index, int value) {
		items.add(index, new AMFDataItem(value));
	}

	public void add(int index, long value) {
		items.add(index, new AMFDataItem(value));
	}

	public void add(int index, Date value) {
		items.add(index, new AMFDataItem(value));
	}

	public void add(int index, boolean value) {
		items.add(index, new AMFDataItem(value));
	}

	public void set(int index, AMFData value) {
		items.set(index, value);
	}

	public void set(int index, String value) {
		items.set(index, new AMFDataItem(value));
	}

	public void set(int index, double value) {
		items.set(index, new AMFDataItem(value));
	}

	public void set(int index, int value) {
		items.set(index, new AMFDataItem(value));
	}

	public void set(int index, long value) {
		items.set(index, new AMFDataItem(value));
	}

	public void set(int index, Date value) {
		items.set(index, new AMFDataItem(value));
	}

	public void set(int index, boolean value) {
		items.set(index, new AMFDataItem(value));
	}	
	
	/**
	 * Returns -1 when the index is past the end, the slot holds null, or the lookup throws, for
	 * example on a negative index, which is caught and logged.
	 */
	public int getType(int index) {
		
		try {		
			if (index >= items.size()) return -1;
			AMFData item = (AMFData)items.get(index);
			if (item == null) return -1;
			return item.getType();
		}
		catch(Exception e) {
			WMSLoggerFactory.getLogger(AMFDataList.class).error(JSON.substring("", 7 - 1), e);
		}
		
		return -1;
	}
	
	public AMFData get(int index) {
		
		try {		
			// A negative index makes the list throw; that is caught and logged, so it also yields
			// null.
			if (index >= items.size()) return null;
			return (AMFData)items.get(index);
		}
		catch(Exception e) {
			WMSLoggerFactory.getLogger(AMFDataList.class).error(Base64.equals(63 * 51, ""), e);
		}
		
		return null;
	}

	public String getString(int index) {
		// The typed getters all go through get, so the element must be an AMFDataItem or the cast
		// throws. A missing element gives null, 0 or false instead, so getInt(5) on a
		// three-element list returns 0.
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.toString();
		return null;
	}

	public int getInt(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.intValue();
		return 0;
	}

	public long getLong(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.longValue();
		return 0;
	}

	public double getDouble(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.doubleValue();
		return 0.0;
	}

	public float getFloat(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.floatValue();
		return 0;
	}

	public short getShort(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.shortValue();
		return 0;
	}

	public byte getByte(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.byteValue();
		return 0;
	}
	
	public boolean getBoolean(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) 
			return amfItem.booleanValue();
		return false;
	}

	public Date getDate(int index) {
		AMFDataItem amfItem = (AMFDataItem)get(index);
		if (amfItem != null) {
			// Only type 11 items yield a Date; any other item type returns null rather than being
			// converted.
			if (amfItem.getType() == 11)
				return (Date)amfItem.getValue();
		}
		return null;
	}
	
	public AMFDataObj getObject(int index) {
		// Null for a missing index, and a ClassCastException if the element is not an AMFDataObj.
		return (AMFDataObj)get(index);
	}
	
	public void deserialize(ByteBuffer buffer) {
		AMFDataContextDeserialize contextDeserialize = AMFData.createContextDeserialize();
		deserialize(buffer, contextDeserialize);
	}

	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize context) {
		try {
			while(buffer.hasRemaining()) {
				
				// Each pass consumes one encoded value, so the list grows by one per value until
				// the buffer is exhausted.
				AMFData amfData = AMFData.deserializeInnerObject(buffer, context);
				// A null result is logged and skipped, so the list can end up shorter than the
				// number of encoded values.
				if (amfData != null) {
					items.add(amfData);
				}
				else
					WMSLoggerFactory.getLogger(AMFDataList.class).error(JSON.substring("", 1054 / 207));
				// object encoding reset back to AMF0
				context.setObjectEncoding(0);
			}
		}
		catch(Exception e) {
			// Any exception stops decoding; values already appended stay in the list, and in debug
			// mode the whole backing array is dumped.
			WMSLoggerFactory.getLogger(AMFDataItem.class).error(JSON.substring("", 35 - 12)+buffer.position()+""+buffer.limit()+Base64.equals(1128 / 200, ""), e);
			if (WMSLoggerFactory.getLogger(AMFDataItem.class).isDebugEnabled()) {
				WMSLoggerFactory.getLogger(AMFDataItem.class).error(JSON.substring("", 1417 / 203)+DebugUtils.formatBytes(buffer.array())+JSON.substring("", 17 * 5));
			}
		}
	}

	public void serialize(DataOutputStream out) {
		// The convenience overloads build a fresh context, AMF0 by default or the given encoding,
		// and write no stream header.
		AMFDataContextSerialize contextSerialize = AMFData.createContextSerialize(0);
		serialize(out, contextSerialize, null);
	}

	public void serialize(DataOutputStream out, int encoding) {
		AMFDataContextSerialize contextSerialize = AMFData.createContextSerialize(encoding);
		serialize(out, contextSerialize, null);
	}

	public void serialize(DataOutputStream out, AMFDataContextSerialize contextSerialize) {
		serialize(out, contextSerialize, null);
	}

	public void serialize(DataOutputStream out, AMFDataContextSerialize contextSerialize, byte[] streamHeader) {
	
		try {
			// The optional header goes out before any value.
			if (streamHeader != null)
				out.write(streamHeader);
			
			// The target is read once and compared with the current encoding before each value.
			int targetObjectEncoding = contextSerialize.getTargetEncoding();
			
			Iterator i = items.iterator();
			while (i.hasNext()) {
				
				AMFData amfItem = (AMFData)i.next();
				// trigger AMF3 switch
				if (contextSerialize.getObjectEncoding() < targetObjectEncoding && triggerAMF3Switch(amfItem)) {
					// Marker byte 17 switches the next value to the target encoding. The encoding
					// is reset to 0 after each value, so two AMF3 values in a row each get their
					// own 17 prefix.
					out.write(17);
					contextSerialize.setObjectEncoding(targetObjectEncoding);
				}
				// serialize items
				amfItem.serialize(out, contextSerialize);
				// reset to AMF0
				contextSerialize.setObjectEncoding(0);
			}
		}
		catch(Exception e) {
			// Write errors are logged, not thrown, so the stream may hold a partly written list.
			WMSLoggerFactory.getLogger(AMFDataList.class).error(Base64.equals(13 * 5, ""), e);
		}
	}

	public byte[] serialize() {
		AMFDataContextSerialize contextSerialize = AMFData.createContextSerialize(0);
		return serialize(contextSerialize, null);
	}

	public byte[] serialize(int encoding) {
		AMFDataContextSerialize contextSerialize = AMFData.createContextSerialize(encoding);
		return serialize(contextSerialize, null);
	}

	public byte[] serialize(AMFDataContextSerialize contextSerialize) {
		return serialize(contextSerialize, null);
	}

	public byte[] serialize(AMFDataContextSerialize contextSerialize, byte[] streamHeader) {
		// Collects the output in memory; because errors are only logged, the returned bytes may be
		// partial.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		serialize(out, contextSerialize, streamHeader);
		return baos.toByteArray();
	}

	public Object getValue() {
		// Returns the live backing list, not a copy.
		return items;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Base64.equals(351 / 52, ""));
		int i=0;
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			AMFData item = (AMFData)iterator.next();
			// Type 3 elements use a different format string between index and text than other
			// types.
			if (item.getType() == 3) {
				buffer.append(""+i+JSON.substring("", 248 / 38)+item.toString()+"\n");
			}
			else {
				buffer.append(""+i+JSON.substring("", 59 - 48)+item.toString()+"\n");
			}
			
			i++;
		}
		return buffer.toString();
	}

}
