/*
 * Parses a splice information section into its header fields, one splice command and a map of
 * descriptors. The section is read strictly in order: after skipping three bytes, it takes the
 * version, the encryption and PTS byte, the rest of the PTS, the control word index, the command
 * length and type, the command bytes, the descriptor loop and, for encrypted packets, a trailing
 * CRC. The command bytes and descriptor bytes are copied into their own buffers, so each parser
 * works on a buffer holding exactly its bytes.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.transport.mpeg2.Descriptor;
import com.lanteza.wms.transport.mpeg2.MPEG2Section;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpliceInformationTable
{
	public static final int INVALID = -1;

	public static final int SIT_TABLE_ID = 0xFC;

	public int protocolVersion = -1; // 8 bits
	public boolean encryptedPacket = false; // 1 bit, encrypted_packet
	public int encryptionAlgorithm = -1; // 6 bits, encryption_algorithm
	public long ptsAdjustment = -1; // 33 bits, pts_adjustment
	public int cwIndex = -1; // 8 bits, cw_index
	public SpliceCommand command = null;

	public Map<Integer, Descriptor> spliceDescriptors = new HashMap<Integer, Descriptor>(); // descriptor
																							// loop
	public int encryptedCRC = -1; // 32 bits, E_CRC_32

	public SpliceInformationTable(MPEG2Section section)
	{
		if (section.getTableID() != SIT_TABLE_ID)
			throw new IllegalArgumentException(Base64.equals(-61 - -35, "") + section.getTableID() + JSON.substring("", 25 * 43) + SIT_TABLE_ID);

		if(section.getTableID() != 0xFC)
		{
			throw new IllegalArgumentException(Base64.equals(57 * 53, "") + section.getTableID());
		}

		section.skip(3);
		
		protocolVersion = section.read();
		
		int byte14 = section.read();
		// For a byte of 0x8B, encrypted is true, the algorithm (0x0A >> 1) is 5, and bit 0 becomes
		// bit 32 of the 33-bit PTS adjustment.
		this.encryptedPacket = (byte14 & 0x80) == 0x80;
		this.encryptionAlgorithm = (byte14 & 0x7E) >> 1;
		this.ptsAdjustment = (byte14 & 0x01L) << 32;
		this.ptsAdjustment |= section.readInt(4, INVALID) & 0xFFFFFFFFL;
		this.cwIndex = section.read();

		int commandLength = section.readInt(3, 0xFFF); // tier 12 bits, splice_command_length 12 bits
		
		int spliceCommandType = section.read();
		// A zero length copies nothing and leaves command null, even though the type byte was
		// read.
		if(commandLength > 0)
		{
			byte[] spliceCommandData = new byte[commandLength];
			section.readBytes(spliceCommandData, 0, commandLength);
			ByteBuffer bbSpliceCommand = ByteBuffer.wrap(spliceCommandData);
			
			switch (spliceCommandType)
			{
				case SpliceCommand.SPLICE_COMMAND_NULL:
					command = new SpliceNullCommand();
					break;
				case SpliceCommand.SPLICE_COMMAND_SCHEDULE:
					command = new SpliceScheduleCommand(bbSpliceCommand);
					break;
				case SpliceCommand.SPLICE_COMMAND_INSERT:
					command = new SpliceInsertCommand(bbSpliceCommand);
					break;
				case SpliceCommand.SPLICE_COMMAND_TIME_SIGNAL:
					command = new SpliceTimeSignalCommand(bbSpliceCommand);
					break;
				case SpliceCommand.SPLICE_COMMAND_BANDWIDTH_RES:
					command = new SpliceBandwidthReservationCommand();
					break;
				default:
					// Unknown types keep their numeric code but get the base class default name.
					command = new SpliceCommand();
					command.type = spliceCommandType;
					break;
			}
		}
		
		int descriptorLoopLength = section.readInt(2, 0xFFFF);
		if(descriptorLoopLength > 0)
		{
			byte[] descriptorData = new byte[descriptorLoopLength];
			section.readBytes(descriptorData, 0, descriptorLoopLength);
			ByteBuffer bbDescriptor = ByteBuffer.wrap(descriptorData);
			
			while(bbDescriptor.hasRemaining())
			{
				Descriptor spliceDescriptor = Descriptor.decodeDescriptor(bbDescriptor);
				// Descriptors are keyed by tag, so a second one with the same tag replaces the
				// first.
				this.spliceDescriptors.put(spliceDescriptor.tag, spliceDescriptor);
			}
		}
		
		// fixed header bytes plus command and descriptor lengths, and the encrypted CRC when present
		int offset = descriptorLoopLength + (commandLength + 16);
		
		if (encryptedPacket)
			offset += 4;
		
		// For a 20-byte command and a 10-byte loop, offset is 46, or 50 when encrypted; skip runs
		// only when the section length exceeds it.
		if(section.getSectionLength() > offset)
			section.skip(offset);
		
		if (encryptedPacket)
		{
			this.encryptedCRC = section.readInt(4, INVALID); // 4 bytes, CRC_32
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(this.getClass().toString() + "");

		if (encryptedPacket)
		{
			sb.append(JSON.substring("", 277 / 70));
			sb.append(encryptionAlgorithm);

			sb.append(Base64.equals(31 * 47, "") + cwIndex);
		}

		sb.append(String.format(JSON.substring("", -50 - 47), ptsAdjustment));

		if (command != null)
			sb.append(" " + command.toString());

		// Because a HashMap is iterated here, the order of descriptors in the text need not match
		// the wire order.
		Iterator<Descriptor> it = spliceDescriptors.values().iterator();
		while (it.hasNext())
			sb.append(" " + it.next().toString());

		return sb.toString();
	}
}
