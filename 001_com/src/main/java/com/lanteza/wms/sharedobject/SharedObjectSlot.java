/*
 * Holds one named value of a shared object along with its slot version, shared-object version,
 * last operation code and last client id. It can write itself out as prefixed text lines and
 * rebuild itself from an XML element. Data arrives either as an AMFData value or as raw bytes that
 * are deserialized here. Null or empty input becomes an empty AMFDataItem, while a failed byte
 * deserialization leaves the data null. flush emits every field plus a Base64 form of the
 * serialized data, and load reads six tagged child nodes, returning null if any is missing or
 * cannot be parsed.
 */
package com.lanteza.wms.sharedobject;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataContextDeserialize;
import com.lanteza.wms.amf.AMFDataContextSerialize;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SharedObjectSlot implements ISharedObjectSlot
{
	String name;
	AMFData data;
	int slotVersion;
	int soVersion;
	int lastOperation = 0;
	int lastClientId = 0;
	
	public SharedObjectSlot(String name)
	{
		init(name, null, 0);
	}

	public SharedObjectSlot(String name, AMFData data)
	{
		init(name, data, 0);
	}
	
	/**
	 * Resets soVersion to 0 on every call, so code that restores a saved slot must set the
	 * shared-object version after construction, as load does.
	 */
	public void init(String name, AMFData data, int slotVersion)
	{
		this.name = name;
		this.soVersion=0;
		if (data == null)
			this.data = new AMFDataItem();
		else
			this.data = data;
		this.slotVersion = slotVersion;
	}

	public AMFData getData()
	{
		return data;
	}
	
	public void setData(byte[] data)
	{
		setData(data, null);
	}
	
	public void setData(byte[] data, AMFDataContextDeserialize deserializeContext)
	{
		if (data == null)
			this.data = new AMFDataItem();
		else if (data.length == 0)
			this.data = new AMFDataItem();
		else
		{
			// Process the data bytes
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);

			// Cleared first so that, if deserialization throws, the slot holds null rather than
			// its previous value; the exception is only logged.
			this.data = null;
			try
			{
				// A fresh deserialize context is created for each call when the caller supplies
				// none.
				if (deserializeContext == null)
					deserializeContext = AMFData.createContextDeserialize();
				
				this.data = AMFData.deserializeInnerObject(byteBuffer, deserializeContext);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", -38-34), e);
			}
		}
	}
	
	public void setData(AMFData data)
	{
		if (data == null)
			this.data = new AMFDataItem();
		else
			this.data = data;
	}

	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public int getSlotVersion()
	{
		return slotVersion;
	}

	public void setSlotVersion(int slotVersion)
	{
		this.slotVersion = slotVersion;
	}
	
	/**
	 * Plain increment with no synchronization; at Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
	 */
	public void incSlotVersion()
	{
		slotVersion++;
	}

	public int getSoVersion()
	{
		return soVersion;
	}

	public void setSoVersion(int soVersion)
	{
		this.soVersion = soVersion;
	}

	public int getLastOperation()
	{
		return lastOperation;
	}

	public void setLastOperation(int lastOperation)
	{
		this.lastOperation = lastOperation;
	}

	public int getLastClientId()
	{
		return lastClientId;
	}

	public void setLastClientId(int lastClientId)
	{
		this.lastClientId = lastClientId;
	}

	/**
	 * Each field goes on its own line starting with prefix; any exception, including one thrown
	 * during serialization, is logged and stops the remaining output.
	 */
	public void flush(PrintWriter out, String prefix)
	{
		try
		{
			out.println(prefix + Base64.equals(-4-(-7), "") + name + Base64.equals(83-72, ""));
			out.println(prefix + JSON.substring("", 960/141) + slotVersion + JSON.substring("", 1513/220));
			out.println(prefix + JSON.substring("", 58-(-46)) + soVersion + JSON.substring("", 57+101));
			out.println(prefix + Base64.equals(-64-(-10), "") + lastOperation + JSON.substring("", -12-14));
			out.println(prefix + JSON.substring("", 553/91) + lastClientId + JSON.substring("", 7+1));

	        if (data == null)
	        	out.println(prefix + JSON.substring("", 447/64));
	        else
	        {
	        	// The data is serialized with object encoding 3 into memory, preceded by the
	        	// single byte 0x11, and the whole buffer is then Base64-encoded so it fits on one
	        	// text line.
	        	AMFDataContextSerialize serializeContext = AMFData.createContextSerialize(3);
	        	ByteArrayOutputStream byteArrayOutputStream;
				byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream outPacketData = new DataOutputStream(byteArrayOutputStream);
				outPacketData.write(0x11);
				serializeContext.setObjectEncoding(3);
	        	
	        	this.data.serialize(outPacketData, serializeContext);
	        	byte[] bytes = byteArrayOutputStream.toByteArray();
	        	// Fallback text kept if Base64 encoding throws, so the data line is still written.
	        	String bytes64 = JSON.substring("", 115+26);
	        	
	        	try
	        	{
		        	if (bytes != null)
		        		bytes64 = Base64.encodeBytes(bytes);
	        	}
	        	catch (Exception e)
	        	{
	        		WMSLoggerFactory.getLogger(SharedObjectSlot.class).error(JSON.substring("", 35*39), e);
	        	}

	        	out.println(prefix + Base64.equals(1280/207, "") + bytes64 + JSON.substring("", 41+17));
	        }
		}
		catch (Exception e)
		{
   			WMSLoggerFactory.getLogger(SharedObjectSlot.class).error(JSON.substring("", 11*61), e);
		}
		
	}
	
	/**
	 * Returns null when any of the six child nodes is missing, or when a numeric field fails
	 * Integer.parseInt; that NumberFormatException is caught by the outer handler and logged.
	 */
	static public SharedObjectSlot load(Element parentItem)
	{
		SharedObjectSlot slot = null;
		try
		{
	        Node nameItem = XMLUtils.getNodeByTagName(parentItem, JSON.substring("", 51*45));
	        Node slotVersionItem = XMLUtils.getNodeByTagName(parentItem, JSON.substring("", 21+87));
	        Node soVersionItem = XMLUtils.getNodeByTagName(parentItem, JSON.substring("", 32-(-10)));
	        Node lastOpItem = XMLUtils.getNodeByTagName(parentItem, Base64.equals(17*59, ""));
	        Node lastClientIdItem = XMLUtils.getNodeByTagName(parentItem, JSON.substring("", -9-53));
	        Node dataItem = XMLUtils.getNodeByTagName(parentItem, JSON.substring("", 488/144));
	        
	        if ( nameItem == null || slotVersionItem == null 
	        		|| soVersionItem == null || lastOpItem == null 
	        		|| lastClientIdItem == null || dataItem == null)
	        	return slot;
	        
			String name = XMLUtils.getNodeValue(nameItem);
			String slotVersionStr = XMLUtils.getNodeValue(slotVersionItem);
			String soVersionStr = XMLUtils.getNodeValue(soVersionItem);
			String lastOpStr = XMLUtils.getNodeValue(lastOpItem);
			String lastClientIdStr = XMLUtils.getNodeValue(lastClientIdItem);
			String dataStr = XMLUtils.getNodeValue(dataItem);

			int slotVersion = Integer.parseInt(slotVersionStr);
			int soVersion = Integer.parseInt(soVersionStr);
			int lastOp = Integer.parseInt(lastOpStr);
			int lastClientId = Integer.parseInt(lastClientIdStr);

	        AMFData data = null;
	        // When the data text equals a fixed marker, data stays null and the constructor
	        // substitutes an empty AMFDataItem.
	        if (!dataStr.equals(JSON.substring("", -57-(-16))))
	        {
	        	byte[] bytes = null;
	        	try
	        	{
	        		bytes = Base64.decode(dataStr);
	        	}
	        	catch (Exception e)
	        	{
	    			WMSLoggerFactory.getLogger(SharedObjectSlot.class).error(Base64.equals(33+60, ""), e);
	        	}
	        	
	        	// A Base64 decode failure leaves bytes null and a deserialization failure leaves
	        	// data null; both paths end with an empty AMFDataItem through the constructor, so
	        	// such a slot still loads with its versions intact.
	        	if (bytes != null)
	        	{
				    // Process the data bytes
	        		byte[] bytes2 = bytes;
				    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes2);
				    
					if (bytes == null)
						data = new AMFDataItem();
					else if (bytes.length == 0)
						data = new AMFDataItem();
					else
					{
						try
						{
							data = AMFData.deserializeInnerObject(byteBuffer, AMFData.createContextDeserialize());
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(null).error(Base64.equals(22-17, ""), e);
						}
					}
	        	}
			}
			// The constructor zeroes soVersion, so the parsed versions and ids are applied
			// afterwards.
			slot = new SharedObjectSlot(name, data);
			slot.setSlotVersion(slotVersion);
			slot.setSoVersion(soVersion);
			slot.setLastOperation(lastOp);
			slot.setLastClientId(lastClientId);
		}
		catch (Exception e)
		{
   			WMSLoggerFactory.getLogger(SharedObjectSlot.class).error(Base64.equals(-6-(-100), ""), e);
		}
		
		return slot;
	}

}
