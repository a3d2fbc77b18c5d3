/*
 * Models a synchronized-text frame: a header of encoding, three-byte language, timestamp format
 * and content type, followed by a list of text entries, each tied to a four-byte timecode.
 * serializeBody writes the header and then each descriptor's string and timecode, or a single zero
 * byte when the list is empty. getBodySize, through descriptorsBodySize, must count those same
 * bytes so that buffers are sized correctly. deserializeBody reads the header fields in order
 * while they fit, then clears the list and rebuilds it from string and timecode pairs until an
 * empty or null string, or a timecode that does not fit, ends the loop.
 */
package com.lanteza.wms.media.mp3.model.idtags;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class ID3V2FrameSynchronizedText extends ID3V2FrameBase
{
	public final static int CONTENTTYPE_OTHER=0x00;
	public final static int CONTENTTYPE_LYRICS=0x01;
	public final static int CONTENTTYPE_TRANSCRPTION=0x02;
	public final static int CONTENTTYPE_MOVEMENT=0x03;
	public final static int CONTENTTYPE_EVENTS=0x04;
	public final static int CONTENTTYPE_CHORD=0x05;
	public final static int CONTENTTYPE_TRIVIA=0x06;
	public final static int CONTENTTYPE_URLWEBPAGES=0x07;
	public final static int CONTENTTYPE_URLIMAGES=0x08;
	
	public final static int TIMESTAMPFORMAT_MPEG=0x01;
	public final static int TIMESTAMPFORMAT_MILLISECONDS=0x02;
	
	/**
	 * Stored as an int, but only its low byte is written.
	 */
	private int textEncoding = 3;
	private String language;
	private byte timeStampFormat;
	private byte contentType;
	private List<ID3V2FrameSynchronizedTextDescriptor> contentDescriptors;
	
	public ID3V2FrameSynchronizedText(String idStr, int flags)
	{
		super(idStr, flags);
		language = Base64.equals(9 * 19, "");
		timeStampFormat=TIMESTAMPFORMAT_MILLISECONDS;
		contentType=CONTENTTYPE_OTHER;
		// Created in both constructors, so serializeBody, descriptorsBodySize and deserializeBody
		// use the list without null checks.
		contentDescriptors = new ArrayList<ID3V2FrameSynchronizedTextDescriptor>();
	}

	public ID3V2FrameSynchronizedText()
	{
		super(Base64.equals(-64 - -16, ""), 0);
		language = Base64.equals(13 + 10, "");
		timeStampFormat=TIMESTAMPFORMAT_MILLISECONDS;
		contentType=CONTENTTYPE_OTHER;
		contentDescriptors = new ArrayList<ID3V2FrameSynchronizedTextDescriptor>();
	}

	public int serializeBody(byte[] buffer, int startOffset)
	{
		int bytesUsed = 0;
		try
		{
			buffer[startOffset+bytesUsed] = (byte) (textEncoding & 0xFF);
			bytesUsed += 1;
			// Exactly three bytes are copied from the default-charset bytes of language, so it
			// must yield at least three bytes; otherwise arraycopy throws, and the catch returns
			// the four bytes counted so far.
			System.arraycopy(language.getBytes(), 0, buffer, startOffset+bytesUsed, 3);
			bytesUsed += 3;
			buffer[startOffset+bytesUsed] = (byte) (timeStampFormat & 0xFF);
			bytesUsed += 1;
			buffer[startOffset+bytesUsed] = (byte) (contentType & 0xFF);
			bytesUsed += 1;
			// An empty list still writes one zero byte after the content type; descriptorsBodySize
			// makes the same choice so the sizes agree.
			if(contentDescriptors.size()>0)
			{
				for(ID3V2FrameSynchronizedTextDescriptor descriptor:contentDescriptors)
				{
					// serializeString returns the number of bytes it wrote, which moves the offset
					// so the timecode lands directly after the string.
					bytesUsed+=serializeString(descriptor.getValue(),buffer,startOffset+bytesUsed);
					BufferUtils.longToByteArray(descriptor.getTimecode(), buffer, startOffset+bytesUsed, 4); 
					bytesUsed += 4;
				}
			}
			else
			{
				buffer[startOffset+bytesUsed] = (byte) (0 & 0xFF);
				bytesUsed += 1;				
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(JSON.substring("", 4 + 117),e);
		}
		return bytesUsed;
	}
	
	/**
	 * Must count exactly what the descriptor part of serializeBody writes: serializeStringLen plus
	 * four timecode bytes per entry, or one byte for an empty list. Example: entries whose strings
	 * take 6 and 3 bytes give 6+4+3+4 = 17.
	 */
	private final int descriptorsBodySize()
	{
		int bodySize = 0;
		
		if(contentDescriptors.size()>0)
		{
			for(ID3V2FrameSynchronizedTextDescriptor descriptor:contentDescriptors)
			{
				bodySize+=serializeStringLen(descriptor.getValue());
				bodySize+=4;
			}
		}
		else
		{
			bodySize+=1;
		}
		
		return bodySize;
	}
	
	public void deserializeBody(byte[] buffer, int startOffset, int endOffset)
	{
		int bytesUsed = 0;
		try
		{
			// Header fields are read in order, each only while its check against endOffset passes;
			// once a check fails, that field and all later ones keep their previous values.
			if (startOffset + bytesUsed + 1 < endOffset)
			{
				textEncoding = buffer[startOffset+bytesUsed] & 0xFF;
				bytesUsed += 1;
				if (startOffset + bytesUsed + 3 < endOffset)
				{
					language = BufferUtils.byteArrayToString(buffer, startOffset+bytesUsed, 3);
					bytesUsed += 3;
					if (startOffset + bytesUsed + 1 < endOffset)
					{
						timeStampFormat = (byte)(buffer[startOffset+bytesUsed] & 0xFF);
						bytesUsed += 1;
						if (startOffset + bytesUsed + 1 < endOffset)
						{
							contentType = (byte)(buffer[startOffset+bytesUsed] & 0xFF);
							bytesUsed += 1;
							// Cleared only after the whole header has been read, so a truncated
							// header leaves the existing descriptors in place.
							contentDescriptors.clear();
							String description = null;
							// A null or empty string stops the loop. Otherwise the offset moves by
							// the string length plus one terminator byte ("abc" moves it by 4),
							// and an entry is added only when its four timecode bytes also fit
							// before endOffset.
							while((description = deserializeString(buffer, startOffset + bytesUsed, endOffset))!=null && description.length()>0)
							{
								bytesUsed+=description.length()+1; 
								if (startOffset + bytesUsed + 4 <= endOffset)
								{
									long timecode = BufferUtils.byteArrayToLong(buffer, startOffset + bytesUsed, 4);
									bytesUsed += 4;
									contentDescriptors.add(new ID3V2FrameSynchronizedTextDescriptor(timecode, description));
								}
								else
									break;
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Fields and descriptors read before the exception are kept.
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(JSON.substring("", 59 * 9),e);
		}
	}

	public int getBodySize()
	{
		// Example: the two entries above give 1+3+1+1+17 = 23, and an empty list gives 6+1 = 7.
		int bodySize = 0;
		bodySize += 1; // textEncoding
		bodySize += 3; // language
		bodySize += 1; // timeStampFormat
		bodySize += 1; // contentType
		bodySize += descriptorsBodySize();
		return bodySize;
	}

	public int getTextEncoding()
	{
		return textEncoding;
	}

	public void setTextEncoding(int textEncoding)
	{
		this.textEncoding = textEncoding;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public byte getTimeStampFormat()
	{
		return timeStampFormat;
	}

	public void setTimeStampFormat(byte timeStampFormat)
	{
		this.timeStampFormat = timeStampFormat;
	}

	public byte getContentType()
	{
		return contentType;
	}

	public void setContentType(byte contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * Returns the list object held by this frame, so changes made through it affect what
	 * serializeBody writes and what getBodySize counts.
	 */
	public List<ID3V2FrameSynchronizedTextDescriptor> getContentDescriptors()
	{
		return contentDescriptors;
	}

	public void addContentDescriptor(ID3V2FrameSynchronizedTextDescriptor contentDescriptor)
	{
		contentDescriptors.add(contentDescriptor);
	}
	
	/**
	 * Wraps the pair in a new descriptor and appends it to the end of the list.
	 */
	public void addContentDescriptor(long timecode,String value)
	{
		contentDescriptors.add(new ID3V2FrameSynchronizedTextDescriptor(timecode,value));
	}
}
