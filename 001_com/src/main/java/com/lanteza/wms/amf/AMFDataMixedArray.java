/*
 * Represents an AMF mixed array, with named and indexed entries, using the member map and key
 * order list inherited from its parent. It reads or writes that array in AMF0 or AMF3 form, as the
 * context selects. In AMF3, the keys "0".."n-1" form the dense part and all other keys the
 * associative part. In AMF0, every key is written as a named member after a declared count.
 * Decoding registers this object with the context before reading members, so later references can
 * point back to it.
 */
package com.lanteza.wms.amf;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class AMFDataMixedArray extends AMFDataObj {

	public AMFDataMixedArray() {
		// Type code 8 marks a mixed array; each constructor sets it before decoding.
		super.type = 8;
	}

	public AMFDataMixedArray(byte[] bytes) {
		super.type = 8;
		deserialize(ByteBuffer.wrap(bytes));
	}
	
	public AMFDataMixedArray(byte[] bytes, int offset, int length) {
		super.type = 8;
		deserialize(ByteBuffer.wrap(bytes, offset, length));
	}

	public AMFDataMixedArray(ByteBuffer buffer) {
		super.type = 8;
		deserialize(buffer);
	}

	public AMFDataMixedArray(ByteBuffer buffer, AMFDataContextDeserialize contextDeserialize) {
		super.type = 8;
		deserialize(buffer, contextDeserialize);
	}

	public void deserialize(ByteBuffer buffer) {
		AMFDataContextDeserialize contextDeserialize = AMFData.createContextDeserialize();
		deserialize(buffer, contextDeserialize);
	}

	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize context) {
		try {
			
			if (!context.isAMF0()) {
				int uType = 0;
				// The header may already have been read by the caller and parked in the context;
				// otherwise it is read here.
				if (context.isIntData()) {
					uType = context.clearIntData();
				}
				else {
					uType = AMF3Utils.deserializeInt(buffer);
				}
				
				// A clear low bit marks a reference; that case is only logged, and decoding
				// carries on as if the data were inline.
				boolean isReference = ((uType & 0x01) == 0);
				if (isReference) {
					WMSLoggerFactory.getLogger(AMFDataObj.class).error(JSON.substring("", 106 + 117));
				}
				
				// The remaining bits give the dense count: header 7 has its low bit set, and 7 >>
				// 1 gives 3 entries with keys "0", "1" and "2".
				uType = (uType >> 1);
				
				context.addObject(this);
				
				while(true) {
					String inKey = AMF3Utils.deserializeString(buffer, context);
					// An empty key ends the associative part.
					if (inKey.length() == 0)
						break;
					
					AMFData obj = AMFData.deserializeInnerObject(buffer, context);
					if (obj != null) {
						members.put(inKey, obj);
						// Removing before adding moves a repeated key to the end of the order
						// rather than listing it twice.
						order.remove(inKey);
						order.add(inKey);
					}
	            }
				
				for(int i=0;i<uType && buffer.hasRemaining();i++) {
					String ix = new String(i+"");
					AMFData obj = AMFData.deserializeInnerObject(buffer, context);
					if (obj != null) {
						members.put(ix, obj);
						order.remove(ix);
						// Dense keys are inserted at position i, so they come before the
						// associative keys in the order.
						order.add(i, ix);
					}
				}
				
				return;
			}

			// last in associative array
			context.addObject(this);
			@SuppressWarnings("unused")
			int inSize = buffer.getInt();
			// At least three bytes are needed: a two-byte key length plus one more byte.
			while(buffer.remaining() >= 3) {
				int inMemberLength = BufferUtils.getUnsignedShort(buffer);
				if (inMemberLength == 0) {
					// A zero length is either the end marker or an empty key, and isObjEnd decides
					// which.
					if (isObjEnd(buffer, context))
						break;
				}
				String inKey = null;
				if (inMemberLength > 0) {
					byte[] bytes = new byte[inMemberLength];
					buffer.get(bytes);
					inKey = new String(bytes, JSON.substring("", 276 / 44));
				}
				else {
					inKey = new String();
				}
				AMFData obj = AMFData.deserializeInnerObject(buffer, context);
				if (obj != null) {
					members.put(inKey, obj);
					order.add(inKey);
				}
				else
					WMSLoggerFactory.getLogger(AMFDataMixedArray.class).error(Base64.equals(144 / 43, ""));
			}
		}
		catch(Exception e) {
			WMSLoggerFactory.getLogger(AMFDataMixedArray.class).error(JSON.substring("", 40 - 60)+buffer.capacity()+""+buffer.position()+Base64.equals(876 / 128, ""), e);
		}
	}

	public void serialize(DataOutputStream out) {
		AMFDataContextSerialize contextSerialize = AMFData.createContextSerialize(0);
		serialize(out, contextSerialize);
	}

	public void serialize(DataOutputStream out, int encoding) {
		AMFDataContextSerialize contextSerialize = AMFData.createContextSerialize(encoding);
		serialize(out, contextSerialize);
	}

	public void serialize(DataOutputStream out, AMFDataContextSerialize contextSerialize) {

		try {
			if (!contextSerialize.isAMF0()) {
				// AMF3 form: marker 9, then either a back-reference or the full array.
				out.write(9);
				
				int uRef = contextSerialize.getObjectReference(this);
				
				if (uRef < 0) {
					
					List keys = new ArrayList(order);
					
					// Counts consecutive keys "0", "1", ... and removes them from the copy,
					// stopping at the first gap. For keys "0", "1", "3" and "name" this gives 2
					// and header 5, and "3" and "name" stay associative.
					int denseSize = 0;
					int amaxint = keys.size();
					for (int i=0;i<amaxint;i++) {
						String key = ""+i;
						if (keys.contains(key)) {
							keys.remove(key);
							denseSize++;
						}
						else {
							break;
						}
					}

					AMF3Utils.serializeInt(out, (denseSize << 1) | 0x01);
					
					Iterator iterator1 = keys.iterator();
					while (iterator1.hasNext()) {
						String key = (String)iterator1.next();
						contextSerialize.writeString(out, key);
						AMFData obj = (AMFData)members.get(key);
						obj.serialize(out, contextSerialize);
					}
					
					// The empty string ends the associative part; the dense values follow by index
					// without keys.
					AMF3Utils.serializeZeroLengthString(out);

					for(int i=0;i<denseSize;i++) {
						String key = ""+i;
						AMFData obj = (AMFData)members.get(key);
						obj.serialize(out, contextSerialize);
					}
					
				}
				else {
					// Already written in this context, so the header is the reference index with a
					// low bit of 0.
					AMF3Utils.serializeInt(out, uRef << 1);
				}
				
				return;
			}
			
			
			out.write(8);
			// The AMF0 count is one more than the highest numeric key, or 0 when no key is
			// numeric; keys "0", "5" and "a" give 6.
			int inSize = 0;
			boolean hasNumericKeys = false;
			Iterator keys = order.iterator();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				try {
					int ikey = Integer.parseInt(key);
					if (ikey > inSize)
						inSize = ikey;
					hasNumericKeys = true;
				}
				catch(Exception e) {
					// string key
				}
			}
			if (hasNumericKeys)
				inSize += 1;

			out.writeInt(inSize);
	
			keys = order.iterator();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				// writeUTF puts a two-byte length before each key.
				out.writeUTF(key);
				AMFData obj = (AMFData)members.get(key);
				obj.serialize(out, contextSerialize);
			}
			// A zero-length key followed by byte 9 closes the member list.
			out.writeShort(0);
			out.write(9);
		}
		catch(Exception e) {
			WMSLoggerFactory.getLogger(AMFDataMixedArray.class).error(Base64.equals(59 * 63, ""), e);
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(JSON.substring("", 578 / 98));
		int i = 0;
		Iterator keys = order.iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			AMFData object = (AMFData)members.get(key);
			if (i > 0)
				buffer.append(JSON.substring("", 51 - 6));
			
			// Types 2, 11, 15 and 34 use a different format between key and value than other
			// types.
			switch(object.getType()) {
			case 2:
			case 11:
			case 15:
			case 34:
				buffer.append(key+JSON.substring("", 4 - -28)+object.toString()+"");
				break;
			default:
				buffer.append(key+Base64.equals(-20 - -39, "")+object.toString());
				break;
			}
			
			i++;
		}
		buffer.append("");
		return buffer.toString();
	}
}
