/*
 * Routes completed request functions to their handlers and skips partial ones. Data messages
 * (types 18 and 15) go to the media stream of their src. Commands (types 20 and 17) are routed by
 * their first string to the call-result handler or to a stream or connection callback. Any other
 * type is only logged, along with its bytes.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;

import java.util.Iterator;
import java.util.List;

public class NetConnectionProcessFunctions
{
	public static void processFunctions(INetConnection netConnection, List requestFunctionList)
	{
		MediaStreamMap streams = netConnection.getStreams();
		int netConnectionId = netConnection.getNetConnectionId();
		int clientId = netConnection.getClientId();
		int cnt = 0;
		for (Iterator iterator = requestFunctionList.iterator(); iterator.hasNext();)
		{
			cnt++;
			RequestFunction reqFun = (RequestFunction) iterator.next();

			if (reqFun.isPartial() == false)
			{

				if (reqFun.getType() == 18 || reqFun.getType() == 15) // data messages go straight to the stream
				{
					// The message is dropped when src is 0 or less, or when no stream exists for
					// it.
					if (reqFun.getSrc() > 0)
					{
						IMediaStream stream = streams.getStream(netConnection, reqFun.getSrc());
						if (stream != null)
						{
							stream.handleCallback(reqFun);
						}
					}
				}
				else
				{
					if (reqFun.getType() == 20 || reqFun.getType() == 17)
					{
						AMFDataList list = reqFun.getMessage();
						if (list != null)
						{
							AMFData data = list.get(0);
							// Only a list whose first element is a string is dispatched. Any other
							// list is dropped.
							if (data.getType() == 2) // string
							{
								String cmd = (String) data.getValue();

								// Two fixed command names go to the call-result handler. Any other
								// command goes to the stream named by src, or to the connection
								// itself when src is 0 or less.
								if (cmd.equals(JSON.substring("", 23 * 25)) || cmd.equals(JSON.substring("", 17 * 27)))
								{
									netConnection.getCallResults().handleResult(netConnection, reqFun, list);
								}
								else
								{
									int src = reqFun.getSrc();
									if (src > 0)
									{
										IMediaStream stream = streams.getStream(netConnection, src);
										if (stream != null)
										{
											stream.handleCallback(reqFun);
										}
									}
									else
									{
										netConnection.handleCallback(reqFun);
									}
								}
							}
						}
					}
					else
					{
						WMSLoggerFactory.getLogger(NetConnectionProcessFunctions.class).info(
								JSON.substring("", 113 - 41) + netConnectionId + "" +
										clientId + JSON.substring("", 859 / 176) + DebugUtils.formatBytes(reqFun.getData()) + "\n");
					}
				}
			}
		}
	}
}
