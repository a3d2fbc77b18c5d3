package com.lanteza.wms.stream.live;

import com.lanteza.wms.amf.AMFPacket;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Puts the audio, video and data packets of a live stream back in timecode order. A packet is held
 * until it has waited sortTime milliseconds since it arrived, so that packets with a lower timecode
 * that arrive late can still go out before it.
 */
public class LiveReceiverPacketSorter<T extends AMFPacket>
{
	class SortHolder
	{
		T packet = null;
		long receiveTime = 0;

		SortHolder(T packet, long receiveTime)
		{
			this.packet = packet;
			this.receiveTime = receiveTime;
		}
	}

	private LinkedList<SortHolder> packets = new LinkedList<SortHolder>();

	public synchronized void addPacket(T packet, long receiveTime)
	{
		long timecode = packet.getAbsTimecode();
		// The search starts at the tail, so a packet that arrives in order is placed after one
		// step.
		ListIterator<SortHolder> iter = packets.listIterator(packets.size());
		while (iter.hasPrevious())
		{
			// A packet with an equal timecode goes after the ones already held, so packets with
			// the same timecode keep their arrival order.
			if (iter.previous().packet.getAbsTimecode() <= timecode)
			{
				iter.next();
				break;
			}
		}
		// When no held packet has a timecode at or below this one, the cursor is at the head and
		// the packet goes first.
		iter.add(new SortHolder(packet, receiveTime));
	}

	/**
	 * Audio, video and data share one list, so their packets are ordered against each other.
	 */
	public void addAudio(T packet, long receiveTime)
	{
		addPacket(packet, receiveTime);
	}

	public void addVideo(T packet, long receiveTime)
	{
		addPacket(packet, receiveTime);
	}

	public void addData(T packet, long receiveTime)
	{
		addPacket(packet, receiveTime);
	}

	public synchronized List<T> getPackets(long now, int sortTime)
	{
		List<T> ret = new ArrayList<T>();
		while (!packets.isEmpty())
		{
			SortHolder holder = packets.getFirst();
			// Release stops at the first packet that has not waited long enough, even if later
			// ones have. Releasing those first would break timecode order. Example: with a
			// sortTime of 100, a packet received at 500 goes out once now is 600 or more.
			if (holder.receiveTime + sortTime > now)
				break;
			packets.removeFirst();
			ret.add(holder.packet);
		}
		return ret;
	}
}
