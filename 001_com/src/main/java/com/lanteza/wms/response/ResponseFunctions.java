/*
 * Queues ResponseFunction messages from any thread and writes them out in batches. add, clear and
 * isPending lock the shared Vector. output removes entries in order under the lock, up to and
 * including the first one with doBreak set, then writes that batch outside the lock, so entries
 * after a break wait for the next output call.
 */
package com.lanteza.wms.response;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ResponseFunctions
{
	public ResponseFunctions()
	{}
	
	private Vector functions = new Vector();

	public void add(ResponseFunction f)
	{
		synchronized(functions)
		{
			functions.add(f);
		}
	}

	public void clear()
	{
		synchronized(functions)
		{
			functions.clear();
		}
	}

	public boolean isPending()
	{
		boolean result = false;

		synchronized(functions)
		{
			result = functions.size() > 0;
		}

		return result;
	}

	/**
	 * Returns the sum of each function's write count; write catches its own exceptions, so one
	 * failing function does not stop the rest of the batch.
	 */
	public int output(OutputStream out,int chunkSize)
	{
		int writeCount = 0;

		List list = new ArrayList();

		synchronized(functions)
		{
			while(functions.size() > 0)
			{
				ResponseFunction func = (ResponseFunction)functions.remove(0);
				list.add(func);

				if(func.doBreak)
					break;
			}
		}

		try
		{
			if(list.size() > 0)
			{
				Iterator iterator = list.iterator();

				while(iterator.hasNext())
				{
					ResponseFunction func = (ResponseFunction)iterator.next();
					writeCount += func.write(out,chunkSize);
				}
			}				

		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ResponseFunctions.class).error(Base64.equals(51-57, "5.(-++ "),e);
		}
		
		return writeCount;
	}


}
