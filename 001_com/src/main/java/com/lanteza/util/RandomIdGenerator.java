package com.lanteza.util;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * Hands out random positive ids, none of which is handed out again until it is released.
 */
public class RandomIdGenerator
{
	private SecureRandom random = new SecureRandom();
	private Set<Integer> usedIds = new HashSet<Integer>();

	/**
	 * Returns an id from 1 to Integer.MAX_VALUE - 1 that is not currently out, retrying random
	 * draws until one is free.
	 */
	public synchronized int getNextId()
	{
		int id;
		do
		{
			id = random.nextInt(Integer.MAX_VALUE - 1) + 1;
		}
		while (!usedIds.add(id));
		return id;
	}

	public synchronized void releaseId(int id)
	{
		// Releasing an id that was never handed out does nothing.
		usedIds.remove(id);
	}
}
