/*
 * Rebuilds MPEG-2 sections from transport packets fed in stream order. It keeps the open section,
 * its chosen listeners, a suspect flag and the last continuity counter between calls.
 * processMpeg2Packet deals with adaptation data and the pointer field, then passes payload bytes
 * to appendData. appendData grows sections, asks listeners once per section whether they want it,
 * and delivers each complete section with its suspect flag.
 */
package com.lanteza.wms.transport.mpeg2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MPEG2SectionAssembler implements IMPEG2PacketProcessor
{
	public List<IMPEG2SectionListener> listeners = new ArrayList<IMPEG2SectionListener>();

	/**
	 * Bytes a section must hold before listeners are asked about its header.
	 */
	private int headerLengthMin = 3;
	private boolean adaptationHeadersEnabled = false;

	private MPEG2Section section = null;
	private boolean headerChecked = false;
	private boolean suspect = false;
	private List<IMPEG2SectionListener> deliverTo = new ArrayList<IMPEG2SectionListener>();
	private int continuityCounter = -1;

	public void setHeaderLengthMin(int headerLengthMin)
	{
		this.headerLengthMin = headerLengthMin;
	}

	@Override
	public void notifyAdaptationHeaders(boolean enableAdaptationField)
	{
		this.adaptationHeadersEnabled = enableAdaptationField;
	}

	@Override
	public void processMpeg2Packet(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet) throws IOException
	{
		if ((packet.adaptationFieldControl & MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet.ADAPTATION_FIELD_PRESENT_MASK) != 0)
		{
			if (adaptationHeadersEnabled)
			{
				AdaptationField adaptationField = packet.adaptationFieldRead();
				if (adaptationField != null)
				{
					for (IMPEG2SectionListener listener : new ArrayList<IMPEG2SectionListener>(listeners))
						listener.adaptationHeader(adaptationField);
				}
			}
			else
			{
				// With adaptation reporting off, the first value read is taken as the field's
				// length, and that many bytes are skipped to reach the payload.
				int len = packet.payloadRead();
				if (len > 0)
					packet.payloadSkip(len);
			}
		}

		if ((packet.adaptationFieldControl & MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet.PAYLOAD_PRESENT_MASK) == 0)
			return;

		// Counters wrap at 16, so after 15 the next expected value is 0; a gap while a section is
		// open marks that section suspect.
		if (continuityCounter >= 0 && section != null && packet.continuityCounter != ((continuityCounter + 1) & 0x0f))
			suspect = true;
		continuityCounter = packet.continuityCounter;

		if (packet.PUSI)
		{
			// Bytes before the pointer finish the open section, or are dropped when none is open;
			// a new section may then start in the remainder.
			int pointer = packet.payloadRead();
			if (pointer > 0)
			{
				if (section != null)
					appendData(packet, Math.min(pointer, packet.payloadAvailable()), false);
				else
					packet.payloadSkip(Math.min(pointer, packet.payloadAvailable()));
			}
			section = null;
			appendData(packet, packet.payloadAvailable(), true);
		}
		else if (section != null)
			appendData(packet, packet.payloadAvailable(), false);
	}

	private void checkHeader(MPEG2Section checkSection)
	{
		headerChecked = true;
		for (IMPEG2SectionListener listener : new ArrayList<IMPEG2SectionListener>(listeners))
		{
			if (listener.headerNotify(checkSection))
				deliverTo.add(listener);
		}
	}

	private void appendData(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet, int len, boolean allowNew)
	{
		if (len <= 0)
			return;

		byte[] data = new byte[len];
		packet.payloadRead(data, 0, len);

		int pos = 0;
		while (pos < len)
		{
			if (section == null)
			{
				// A new section starts only where allowed and never on a 0xff stuffing byte, which
				// ends this packet's data.
				if (!allowNew || (data[pos] & 0xff) == 0xff)
					break;
				section = new MPEG2Section();
				headerChecked = false;
				suspect = false;
				deliverTo.clear();
			}

			byte[] chunk = new byte[len - pos];
			System.arraycopy(data, pos, chunk, 0, chunk.length);
			int used = 0;
			try
			{
				used = section.write(chunk);
			}
			catch (IOException e)
			{
				section = null;
				break;
			}
			pos += used;

			if (!headerChecked && section.bytesWritten() >= headerLengthMin)
				checkHeader(section);

			int sectionLength = section.getSectionLength();
			// A section is complete once it holds its length plus the 3 header bytes before it, so
			// length 13 means 16 bytes; any bytes left over may start another section.
			if (sectionLength >= 0 && section.bytesWritten() >= sectionLength + 3)
			{
				MPEG2Section complete = section;
				section = null;
				if (!headerChecked)
					checkHeader(complete);
				for (IMPEG2SectionListener listener : deliverTo)
					listener.sectionNotify(complete, suspect);
				deliverTo.clear();
			}
			else if (used <= 0)
				break;
		}
	}
}
