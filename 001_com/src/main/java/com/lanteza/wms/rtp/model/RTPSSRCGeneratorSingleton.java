/*
 * A single shared instance keeps every issued id in a set for the life of the process, and it
 * draws again until it finds an id not yet issued.
 */
package com.lanteza.wms.rtp.model;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

// hands out random 32 bit RTP synchronization source ids, none twice
public class RTPSSRCGeneratorSingleton
{
	private static final RTPSSRCGeneratorSingleton instance = new RTPSSRCGeneratorSingleton();

	private SecureRandom random = new SecureRandom();
	private Set<Long> issued = new HashSet<Long>();

	public static RTPSSRCGeneratorSingleton getInstance()
	{
		return instance;
	}

	public synchronized long getNextSSRC()
	{
		long ssrc = 0;
		do
		{
			// The mask turns the signed int into the range 0 to 4294967295, so -1 becomes
			// 4294967295. The loop rejects zero.
			ssrc = random.nextInt() & 0xffffffffL;
		}
		while (ssrc == 0 || !issued.add(ssrc));
		return ssrc;
	}
}
