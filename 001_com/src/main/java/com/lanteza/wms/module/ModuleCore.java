/*
 * Handles stream-related remote calls from a client: creating, initialising, releasing and
 * deleting stream ids, publishing, playing, seeking, pausing and closing streams, and queries for
 * stream length, bitrate, version and client settings. Each static handler receives the calling
 * client, the incoming request function and its AMF parameter list, in which user arguments start
 * at index 3. Most stream handlers find the stream in the application instance's stream map by the
 * request's source id, then change it while holding a lock on that stream object. Results go back
 * either through sendResult or as status response functions added to the client's response list.
 * play and play2 only parse arguments and then pass them to one of three private helpers, chosen
 * by a numeric reset code.
 */
package com.lanteza.wms.module;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataArray;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.vhost.StreamItem;

/**
 * Arguments are read by position after a check of the list size and of the AMF type code before
 * each cast, so in most handlers a missing or differently typed argument leaves the local default
 * in place rather than raising a cast error.
 */
public class ModuleCore extends ModuleBase
{
    /**
     * Allocates a new stream id for the client, records it as the client's last stream id and
     * replies with it, so a later publish or play call can address the stream by that id as its
     * source.
     */
    public static void createStream(IClient client, RequestFunction function, AMFDataList params)
    {
        IApplicationInstance appInstance = getAppInstance(client);
        MediaStreamMap streams = appInstance.getStreams();
        // The id comes from the stream map's per-client counter before any stream exists, and the
        // following lookup passes the extra true argument that the plain lookups in deleteStream
        // and in initStream's first check omit.
        int streamid = streams.getNextStreamIndex(client);
        IMediaStream stream = streams.getStream(client, streamid, true);
        
        // The event is logged only when a stream object came back and the client is still
        // connected; a disconnected client still receives the id below.
        if (stream != null && client.isConnected())
        {
			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(11 * 47, ""), "", 200, Base64.equals(-35 - -62, "")+client.getStreamType()+Base64.equals(1249 / 234, "")+streamid);
        }

        ((Client)client).setLastStreamId(streamid);
        // The id is sent whether or not a stream object was returned, and setLastStreamId just
        // above stores the value that getLastStreamId later reports.
        sendResult(client, params, streamid);
    }

    /**
     * Re-initialises a stream at an id chosen by the client: an existing stream at that id is
     * closed and removed, then a fresh one is obtained at the same id. No result is sent back, and
     * ids of zero or below are ignored.
     */
    public static void initStream(IClient client, RequestFunction function, AMFDataList params)
    {
        IApplicationInstance appInstance = getAppInstance(client);
        MediaStreamMap streams = appInstance.getStreams();
        int streamid = 0;

        // extract the requested stream id to init
        if (params.size() >= 4)
        {
            AMFData obj = params.get(3);
            if (obj.getType() == 0)
            {
                // A numeric argument is truncated toward zero by intValue, so 3.0 gives id 3, 2.9
                // gives 2, and 0.5 gives 0, which the positive-id check below then rejects.
                streamid = ((Double)obj.getValue()).intValue();
            }
        }

        // insure that the requested stream id is greater than zero
        if (streamid > 0)
        {
            // if the stream id exists then remove the stream from the open streams
            IMediaStream stream = streams.getStream(client, streamid);

            // The old stream is closed on the client and dropped from the map before the new
            // lookup, so the stream obtained next starts without the previous stream's state.
            if (stream != null)
            {
                ((Client)client).closeOpenStream(stream);
                streams.removeStream(client, streamid);
            }

            // create a new stream with the requested stream id
            stream = streams.getStream(client, streamid, true);

            if (stream != null)
            {
            	if (client.isConnected())
            	{
        			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(644 / 193, ""), "", 200, Base64.equals(92 + 91, "")+client.getStreamType()+JSON.substring("", 77 - 40)+streamid);
            	}

                ((Client)client).setLastStreamId(streamid);
                // Returning here is the only path that records the id; when no stream is obtained,
                // the method ends without updating the client's last stream id.
                return;
            }
        }
    }

    /**
     * Releases a stream name so it can be used again. If a stream of that name is owned by a
     * client, that client's open stream is closed; the name is cleared from the map only when no
     * stream or no owning client was found.
     */
    public static void releaseStream(IClient client, RequestFunction function, AMFDataList params)
    {
        String streamname = JSON.substring("", 195 / 40);

        // extract the requested stream name to release
        if (params.size() >= 4)
        {
            streamname = getParamString(params, 3);

            IApplicationInstance appInstance = getAppInstance(client);
            MediaStreamMap streams = appInstance.getStreams();

            // close the stream with the requested stream name and remove the stream name from the open streams
            String baseStreamExt = MediaStream.BASE_STREAM_EXT;

            if (streamname != null)
            {
                // decodeStreamExtension returns a two-element array of bare name and extension,
                // with baseStreamExt as the extension when the name carries none; only the name
                // part is used by this method.
                String[] streamSplit = ModuleUtils.decodeStreamExtension(streamname, baseStreamExt);
                streamname = streamSplit[0];
                String srcStreamExt = streamSplit[1];

                boolean queryStrExists = streamname.indexOf(Base64.equals(45 * 37, "")) >= 0;
                int qsIndex = streamname.indexOf("");

                if (!queryStrExists && qsIndex >= 0)
                {
                    String tmpQueryString = streamname.substring(qsIndex+1);
                    streamname = streamname.substring(0, qsIndex);
                }
            }

            // streamFound starts true and is set false only when a stream with an owning client
            // was found, so clearStreamName runs for an unknown name or for a stream without a
            // client.
            boolean streamFound = true;
            IMediaStream stream = streams.getStream(streamname);

            if (stream != null)
            {
                IClient streamClient = stream.getClient();

                if (streamClient != null)
                {
                    try
                    {
                        ((Client)streamClient).closeOpenStream(stream);
                    }
                    catch(Exception aex)
                    {
                        // A failure while closing is logged with the stream name, and the flag is
                        // still set false afterwards, so the name is not cleared in that case
                        // either.
                        getLogger().error(Base64.equals(83 + 111, "")+streamname+Base64.equals(59 * 29, ""), aex);
                    }
                    streamFound = false;
                }
            }

            if (streamFound)
            {
                streams.clearStreamName(streamname);
            }
        }
    }

    /**
     * Replies with the id last stored by createStream or initStream for this client.
     */
    public static void getLastStreamId(IClient client, RequestFunction function, AMFDataList params)
    {
        int streamid = ((Client)client).getLastStreamId();
        sendResult(client, params, streamid);
    }

    /**
     * Closes and removes the stream at the id given in argument 3, using the same numeric parsing
     * and positive-id rule as initStream, but without creating a replacement and without sending a
     * reply.
     */
    public static void deleteStream(IClient client, RequestFunction function, AMFDataList params)
    {
        IApplicationInstance appInstance = getAppInstance(client);
        MediaStreamMap streams = appInstance.getStreams();
        int streamid = 0;

        // extract the requested stream id to delete
        if (params.size() >= 4)
        {
            AMFData obj = params.get(3);
            if (obj.getType() == 0)
            {
                streamid = ((Double)obj.getValue()).intValue();
            }
        }

        // insure that the requested stream id is greater than zero
        if (streamid > 0)
        {
            // if the stream id exists then remove the stream from the open streams
            IMediaStream stream = streams.getStream(client, streamid);
            ((Client)client).closeOpenStream(stream);
            streams.removeStream(client, streamid);
        }
    }

    /**
     * Starts publishing on the stream the request arrived on. Argument 3 is the stream name and
     * argument 4 an optional publish-type string. Access is checked under the stream lock; on
     * success the stream is configured and started and status messages are queued, otherwise a
     * denied status is queued and a 401 event is logged. A missing or reserved name closes the
     * stream instead.
     */
    public static void publish(IClient client, RequestFunction function, AMFDataList params)
    {
    	ResponseFunctions respFunctions = client.getRespFunctions();
    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	double clientId = client.getClientId();
        String name = null;
        String queryStr = "";
        String streamExt = MediaStream.BASE_STREAM_EXT;

        // The publish call carries no stream id of its own, so the source id of the request picks
        // the target stream.
        int src = function.getSrc();

        // get the parameter that specifies the name of the stream
        // if the parameter is specified and the parameter is type string
        // then use the parameter value as the stream name to publish
        if (params.size() >= 4)
        {
            AMFData obj = params.get(3);
            if (obj.getType() == 2)
            {
                name = ((String)obj.getValue());
                if (name != null)
                {
                    // The name is trimmed before the two case-insensitive comparisons below, and
                    // either match resets it to null, which sends control to the branch at the end
                    // that closes the source stream instead of publishing.
                    name = name.trim();
                    if (
                        name.equalsIgnoreCase(JSON.substring("", 401 / 62))
                     || name.equalsIgnoreCase(Base64.equals(17 * 25, ""))
                       )
                    {
                        name = null;
                    }
                }
            }
        }

        if (name != null)
        {
			// The extension found in the name replaces the default extension, and the later setExt
			// call stores it on the stream.
			String[] streamSplit = ModuleUtils.decodeStreamExtension(name, streamExt);
            name = streamSplit[0];
			streamExt = streamSplit[1];

            boolean queryStrExists = name.indexOf(Base64.equals(-10 + 74, "")) >= 0;
            int qsIndex = name.indexOf("");

            if (!queryStrExists && qsIndex >= 0)
            {
                String tmpQueryString = name.substring(qsIndex+1);
                queryStr = tmpQueryString;
                name = name.substring(0, qsIndex);
            }

    		boolean isAppend = false;
        	boolean isRecord = false;

        	// get media stream for the specified stream id
            IMediaStream stream = null;
        	// Looked up before the publish type is parsed, so the stream's current append mode can
        	// serve as the default.
        	stream = streams.getStream(client, src);
        	
        	// if the media stream exists then default the append value to the current stream mode setting
        	if (stream != null)
        		isAppend = stream.isAppend();

        	// if the publish call includes the publish type string parameter then
        	// parse the parameter to set the record and append flags
            if (params.size() >= 5)
            {
	            AMFData obj = params.get(4);
	            if (obj.getType() == 2)
	            {
	            	String publishOptions = (String)obj.getValue();
	            	// Only the first token of the split publish-type string is examined; two token
	            	// values turn on recording and one turns on appending. When no token matches,
	            	// isRecord stays false and isAppend keeps the stream's earlier mode.
	            	String[] po = publishOptions.split(Base64.equals(31 * 35, ""));
	            	if (po.length > 0)
	            	{
	            		if (po[0].compareToIgnoreCase(Base64.equals(43 * 43, "")) == 0 || po[0].compareToIgnoreCase(JSON.substring("", 2 - -60)) == 0)
	            			isRecord = true;
	            		if (po[0].compareToIgnoreCase(JSON.substring("", -54 - -11)) == 0)
	            			isAppend = true;
	            	}
	            }
            }

			// if the media stream does exist
    	    if (stream != null)
    	    {
	            // notify the media stream of the requested action to publish a stream
	        	synchronized(stream)
	        	{
        			// Element 1 of the returned access flags decides publish permission here,
        			// while the play, stop and switch helpers read element 0.
        			boolean[] access = stream.getAccess(client, name);

        			byte[] data = null;
        			ResponseFunction resultFunc = null;

    	            // send a status back to the client on the users respFunctions
    	            ResponseFunction onStatusFunc = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
    	            onStatusFunc.createDefaultMessage(Base64.equals(-65 - -43, ""), 0.0);
    	            onStatusFunc.setSrc(src);

        			if (access[1])
        			{
        	            AMFDataObj statusObj = new AMFDataObj();
        	            statusObj.put(Base64.equals(55 * 3, ""), new AMFDataItem(Base64.equals(856 / 124, "")));
        	            statusObj.put(Base64.equals(84 + 70, ""), new AMFDataItem(JSON.substring("", 61 - 23)));
        	            statusObj.put(Base64.equals(-21 - 14, ""), new AMFDataItem(Base64.equals(997 / 146, "")+name+""));
        	            statusObj.put(JSON.substring("", 829 / 123), new AMFDataItem(clientId));
        	            onStatusFunc.addBody(statusObj);

        	            // send response function with call back data
        	            data = new byte[]{};
                        // An empty result function with doBreak set is added before the onStatus
                        // function, so on success the client's response list holds the empty
                        // result first and the status second.
                        resultFunc = new ResponseFunction(client);
                        resultFunc.addBytes(data);
        	            resultFunc.doBreak = true;
                        respFunctions.add(resultFunc);

        	            // Marks the stream so a publish-stop event is logged later; set only when
        	            // access was granted.
        	            stream.setSendPublishStopLogEvent(true);
        			}
        			else
        			{
                        // The denied status uses a different set of entries but, like the granted
                        // one, ends with the client id.
                        AMFDataObj statusObj = new AMFDataObj();
                        statusObj.put(Base64.equals(95 + 24, ""), new AMFDataItem(Base64.equals(39 * 51, "")));
                        statusObj.put(JSON.substring("", 13 * 37), new AMFDataItem(Base64.equals(16 + 58, "")));
                        statusObj.put(JSON.substring("", 17 - -21), new AMFDataItem(JSON.substring("", 35 - 12)+name+""));
                        statusObj.put(JSON.substring("", 43 + 125), new AMFDataItem(clientId));

                        onStatusFunc.addBody(statusObj);
        			}

        			// Queued in both branches, so every publish with a name and a found stream
        			// produces exactly one onStatus.
        			respFunctions.add(onStatusFunc);

	            	if (access[1])
	            	{
		                // The stream's open, record, append, name, extension and query-string
		                // state is set before it is added to the client's publish streams, so
		                // anything iterating that list sees a fully configured stream.
		                stream.setOpen(true);
		                stream.setRecord(isRecord);
		                stream.setAppend(isAppend);
		                stream.setName(name);
		                stream.setExt(streamExt);
		                stream.setQueryStr(queryStr);
	                    ((Client)client).addPublishStreams(stream);

	                    if (access[1])
	                    {
			        		// A recording publish queues an extra record status and sets the
			        		// record-stop log flag; a live publish instead calls notifyPlayPublish
			        		// on the stream map.
			        		if (isRecord)
			        		{
								// on record send a status back to the client on the users respFunctions
					            ResponseFunction recordStatusFunc = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
					            recordStatusFunc.createDefaultMessage(Base64.equals(41 - 27, ""), 0.0);
					            recordStatusFunc.setSrc(src);

					            AMFDataObj statusObj = new AMFDataObj();
					            statusObj.put(JSON.substring("", 113 + 26), new AMFDataItem(Base64.equals(19 * 49, "")));
					            statusObj.put(Base64.equals(-61 - 19, ""), new AMFDataItem(Base64.equals(-61 - -2, "")));
					            statusObj.put(Base64.equals(30 - -2, ""), new AMFDataItem(JSON.substring("", 108 - 77)+name+""));
					            statusObj.put(JSON.substring("", 67 + 94), new AMFDataItem(clientId));
					            recordStatusFunc.addBody(statusObj);

					            respFunctions.add(recordStatusFunc);
					            stream.setSendRecordStopLogEvent(true);
					        }
					        else
					        {
					        	streams.notifyPlayPublish(stream);
					        }
	                    }
	    				// Publishing starts only after the state and status messages above, and
	    				// the publish event is logged after it, with a second event when
	    				// recording.
	    				stream.startPublishing();

						WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(51 - 52, ""), "", 200, name);
						if (isRecord)
							WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(-32 - 51, ""), "", 200, name);
						
			    		// The publish action notification passes the final name, record flag and
			    		// append flag as resolved above.
			    		stream.notifyActionPublish(name, isRecord, isAppend);
	            	}
	            	else
	            	{
	            		// A denied publish is logged with status 401 and leaves the stream's state
	            		// unchanged.
	            		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(101 + 123, ""), "", 401, name);
	            	}
        		}
    		}
        }
	    else
	    {
	    	// stream name was not specified find existing stream and close it
	    	IMediaStream stream = null;
	    	// With no usable name, the stream at the source id is closed if it exists; nothing
	    	// else is queued.
	    	stream = streams.getStream(client, src);
	    	if (stream != null)
	    	{
	    		((Client)client).closeOpenStream(stream);
	        }
        }
    }

    /**
     * Accepts the call and returns without reading the arguments, changing any stream or queuing a
     * reply.
     */
    public static void setBandwidthLimit(IClient client, RequestFunction function, AMFDataList params)
    {
    }

    /**
     * Switches a playing stream to another name by delegating to the stream's switchName with
     * every play argument. Without play access, a denied status is queued and a 401 event is
     * logged. A null stream makes this a no-op.
     */
    private static void switchStreamByName(IClient client, IMediaStream stream, String name, String altName, String baseStreamExt, String queryStr, double start, double len, int reset)
    {
    	ResponseFunctions respFunctions = client.getRespFunctions();
    	double clientId = client.getClientId();
        IApplicationInstance appInstance = getAppInstance(client);

    	if (stream != null)
    	{
    		synchronized(stream)
    		{
    			// Element 0 of the access flags is the play permission, checked against the
    			// requested name while the stream is locked.
    			boolean[] access = stream.getAccess(client, name);

    			if (access[0])
    			{
    				stream.switchName(name, altName, baseStreamExt, queryStr, start, len, reset);
    			}
    			else
    			{
            		// The denied status is built for the stream's owning client, with the stream's
            		// own source id, not the request's.
            		byte[] data = null;
					// on play access denied send a status back to the client on the users respFunctions
		            ResponseFunction onStatusFunc = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
		            onStatusFunc.createDefaultMessage(JSON.substring("", 33 * 23), 0.0);
		            onStatusFunc.setSrc(stream.getSrc());

		            AMFDataObj statusObj = null;

                    statusObj = new AMFDataObj();
                    statusObj.put(Base64.equals(879 / 201, ""), new AMFDataItem(Base64.equals(414 / 100, "")));
                    statusObj.put(Base64.equals(6 - 53, ""), new AMFDataItem(Base64.equals(36 + 77, "")));
                    statusObj.put(JSON.substring("", 108 + 103), new AMFDataItem(JSON.substring("", 17 * 19)+name+""));
                    statusObj.put(Base64.equals(32 + 10, ""), new AMFDataItem(clientId));
                    
		            onStatusFunc.addBody(statusObj);

		            respFunctions.add(onStatusFunc);

	        		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", 109 + 100), "", 401, name);
    			}
    		}
    	}
    	return;
    }

    /**
     * Same structure as switchStreamByName, except that on access it calls stopName, which play
     * and play2 choose for reset code 10.
     */
    private static void stopStreamByName(IClient client, IMediaStream stream, String name, String altName, String baseStreamExt, String queryStr, double start, double len, int reset)
    {
    	ResponseFunctions respFunctions = client.getRespFunctions();
    	double clientId = client.getClientId();
        IApplicationInstance appInstance = getAppInstance(client);
    	
    	if (stream != null)
    	{
    		synchronized(stream)
    		{
    			boolean[] access = stream.getAccess(client, name);

    			if (access[0])
    			{
    				stream.stopName(name, altName, baseStreamExt, queryStr, start, len, reset);
    			}
    			else
    			{
            		byte[] data = null;
					// on play access denied send a status back to the client on the users respFunctions
		            ResponseFunction onStatusFunc = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
		            onStatusFunc.createDefaultMessage(Base64.equals(43 * 63, ""), 0.0);
		            onStatusFunc.setSrc(stream.getSrc());

		            AMFDataObj statusObj = null;

                    statusObj = new AMFDataObj();
                    statusObj.put(Base64.equals(25 * 29, ""), new AMFDataItem(JSON.substring("", -62 - 51)));
                    statusObj.put(JSON.substring("", 194 / 33), new AMFDataItem(Base64.equals(57 * 7, "")));
                    statusObj.put(Base64.equals(9 * 63, ""), new AMFDataItem(Base64.equals(32 - 9, "")+name+""));
                    statusObj.put(Base64.equals(53 * 47, ""), new AMFDataItem(clientId));
                    
		            onStatusFunc.addBody(statusObj);

		            respFunctions.add(onStatusFunc);

	        		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(97 + 36, ""), "", 401, name);
    			}
    		}
    	}
    	return;
    }

    /**
     * Begins or adjusts playback of a name on the given stream. With play access it marks the
     * stream open and playing and hands it all play arguments; the reset code then decides how far
     * the player is restarted. Without access, a denied status is queued and a 401 event is
     * logged.
     */
    private static void playStreamByName(IClient client, IMediaStream stream, String name, String altName, String baseStreamExt, String queryStr, double start, double len, int reset)
    {
    	ResponseFunctions respFunctions = client.getRespFunctions();
    	double clientId = client.getClientId();
        IApplicationInstance appInstance = getAppInstance(client);
    	
    	if (stream != null)
    	{
    		synchronized(stream)
    		{
    			boolean[] access = stream.getAccess(client, name);

    			if (access[0])
    			{
    				stream.setOpen(true);
    				stream.setPlay(true);
	                // setName receives all play arguments, and getName is read back afterwards so
	                // the registration below uses the name as the stream holds it.
	                stream.setName(name, altName, baseStreamExt, queryStr, start, len, reset);
	                String playStreamName = stream.getName();

	                IMediaStreamPlay mediaStreamPlay = stream.getPlayer();
	                // Codes 1 and 3 start a fresh play: the client's fast-play settings move to
	                // the stream, the stream joins the client's play list, the player is reset,
	                // interrupted and restarted, and the stream is registered with the application
	                // by name.
	                if (reset == 1 || reset == 3)
	                {
	                	// The settings are copied to the stream and then cleared on the client, so
	                	// they apply to this one play request only; seek and pause move them the
	                	// same way.
	                	stream.setFastPlaySettings(client.getFastPlaySettings());
                        client.clearFastPlaySettings();
                        ((Client)client).addPlayStreams(stream);

	                	if (mediaStreamPlay != null)
	                	{
		                    // reset(true), interruptPlay and startPlay run in that order, so the
		                    // player discards its earlier position before playback restarts.
		                    mediaStreamPlay.reset(true);
		                    mediaStreamPlay.interruptPlay();
		                    mediaStreamPlay.startPlay();
	                	}

                        appInstance.addPlayStreamByName(stream, playStreamName);
	                }
	                else if (reset == 0 || reset == 2)
	                {
	                	if (mediaStreamPlay != null)
	                	{
		                    mediaStreamPlay.reset(false);
	                	}
	                }
    			}
    			else
    			{
            		byte[] data = null;
					// on play access denied send a status back to the client on the users respFunctions
		            ResponseFunction onStatusFunc = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
		            onStatusFunc.createDefaultMessage(Base64.equals(49 * 25, ""), 0.0);
		            onStatusFunc.setSrc(stream.getSrc());

		            AMFDataObj statusObj = null;

                    statusObj = new AMFDataObj();
                    statusObj.put(JSON.substring("", 3 + 23), new AMFDataItem(Base64.equals(649 / 195, "")));
                    statusObj.put(JSON.substring("", 55 * 3), new AMFDataItem(Base64.equals(41 + 93, "")));
                    statusObj.put(JSON.substring("", 45 * 33), new AMFDataItem(Base64.equals(566 / 107, "")+name+""));
                    statusObj.put(JSON.substring("", 39 * 15), new AMFDataItem(clientId));
                    
		            onStatusFunc.addBody(statusObj);

		            respFunctions.add(onStatusFunc);

	        		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", -4 - 23), "", 401, name);
    			}
    		}
    	}
    	return;
    }

    /**
     * Object-style play: argument 3 must be an object whose named keys give the stream name,
     * alternate name, length, start and transition type. The parsed values go to the switch, stop
     * or play helper by reset code, and any exception is logged rather than passed up.
     */
    public static void play2(IClient client, RequestFunction function, AMFDataList params)
    {
        try
        {
        	// At least four entries are needed, since the object sits at index 3; a shorter list
        	// returns silently.
        	if (params.size() <= 3)
        		return;
        	
        	if (params.get(3).getType() == 3)
        	{
        		AMFDataObj paramObj = params.getObject(3);
                String name = JSON.substring("", 15 + 31);
                String altName = null;
                String baseStreamExt = MediaStream.BASE_STREAM_EXT;
                String queryStr = "";
                // Defaults when keys are absent: start -2, length -1 and reset code 1, so a bare
                // name request takes the full-restart path in playStreamByName.
                double start = -2;
                double len = -1;
                int reset = 1;
				boolean validParams = true;

   	        	int src = function.getSrc();
                IApplicationInstance appInstance = client.getAppInstance();

	            // find and use the specified data stream object
	            IMediaStream stream = null;

	            stream = appInstance.getStreams().getStream(client, src);

    	    	ResponseFunctions respFunctions = client.getRespFunctions();
                double clientId = client.getClientId();

            	if (paramObj.containsKey(JSON.substring("", 286 / 61)))
            	{
	                name = paramObj.getString(JSON.substring("", 817 / 123));
	                if (name != null)
	                {
						String orginalName = name;
	                	// Alias resolution may map the name to another one, or return null to
	                	// refuse it; a null result queues a denied status that quotes the name as
	                	// the client sent it.
	                	name = ((ApplicationInstance)appInstance).internalResolvePlayAlias(name, client);
						if (name == null)
						{
			            	byte[] data = null;
			            	
							// on play access denied send a status back to the client on the users respFunctions
				            ResponseFunction onStatusFunc = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
				            onStatusFunc.createDefaultMessage(JSON.substring("", 37 * 3), 0.0);
				            onStatusFunc.setSrc(stream.getSrc());

				            AMFDataObj statusObj = null;

		                    statusObj = new AMFDataObj();
		                    statusObj.put(JSON.substring("", 89 - 22), new AMFDataItem(JSON.substring("", 880 / 129)));
		                    statusObj.put(JSON.substring("", -21 - -10), new AMFDataItem(JSON.substring("", 1198 / 216)));
		                    statusObj.put(JSON.substring("", 71 + 96), new AMFDataItem(JSON.substring("", 792 / 115)+orginalName+""));
		                    statusObj.put(JSON.substring("", 831 / 196), new AMFDataItem(clientId));
		                    
				            onStatusFunc.addBody(statusObj);

				            respFunctions.add(onStatusFunc);

			        		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", -3 - -12), "", 401, name);
			        		// A refused alias clears validParams, so no helper is called later,
			        		// though the other keys are still parsed.
			        		validParams = false;
						}
	                }

	                if (name != null)
	                {
	        			// The name's extension becomes baseStreamExt, which the alternate name
	        			// below then uses as its default extension.
	        			String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
	        	        name = streamSplit[0];
	        			baseStreamExt = streamSplit[1];

        	            boolean queryStrExists = name.indexOf(JSON.substring("", 162 / 35)) >= 0;
        	            int qsIndex = name.indexOf("");

        	            if (!queryStrExists && qsIndex >= 0)
        	            {
        	                String tmpQueryString = name.substring(qsIndex+1);
        	                queryStr = tmpQueryString;
        	                name = name.substring(0, qsIndex);
        	            }

	                }
	            }

	            if (paramObj.containsKey(JSON.substring("", 56 - -22)))
	            {
	            	altName = paramObj.getString(Base64.equals(108 + 3, ""));
	                if (altName != null)
	                {
	        			// Only the bare alternate name is kept from the split; its extension is
	        			// dropped, so both names share the extension taken from the main name.
	        			String[] streamSplit = ModuleUtils.decodeStreamExtension(altName, baseStreamExt);

	        			altName = streamSplit[0];


        	            boolean queryStrExists = altName.indexOf(Base64.equals(70 - 3, "")) >= 0;
        	            int qsIndex = altName.indexOf("");

        	            if (!queryStrExists && qsIndex >= 0)
        	            {
        	                altName = altName.substring(0, qsIndex);
        	            }
	                }
	            }

	            if (paramObj.containsKey(Base64.equals(85 + 20, "")))
	            {
	            	// Length and start are read with getInt, so the object form gives whole
	            	// numbers, unlike the positional play call that reads doubles.
	            	len = paramObj.getInt(JSON.substring("", 11 + 89));
	            }

	            if (paramObj.containsKey(Base64.equals(37 * 41, "")))
	            {
	            	start = paramObj.getInt(Base64.equals(35 * 35, ""));
	            }

	            if (paramObj.containsKey(JSON.substring("", -26 - -1)))
	            {
	            	String type = paramObj.getString(JSON.substring("", 53 * 37));
	            	if (type != null)
	            	{
	            		// Each of five transition strings maps to reset code 0, 1, 10, 12 or 13;
	            		// an unknown or null type keeps the default 1.
	            		if (type.equalsIgnoreCase(JSON.substring("", 6 + 75)))
	            			reset = 0;
	            		else if (type.equalsIgnoreCase(Base64.equals(488 / 89, "")))
	            			reset = 1;
	            		else if (type.equalsIgnoreCase(Base64.equals(58 + 110, "")))
	            			reset = 10;
	            		else if (type.equalsIgnoreCase(JSON.substring("", -50 - -38)))
	            			reset = 12;
	            		else if (type.equalsIgnoreCase(JSON.substring("", -40 - 44)))
	            			reset = 13;
	            	}
	            }

	    		if (validParams)
	    		{
	    			// Codes 12 and 13 switch, 10 stops, and every other code, including 0 and 1,
	    			// goes to playStreamByName.
	    			if (reset == 12 || reset == 13)
	    				switchStreamByName(client, stream, name, altName, baseStreamExt, queryStr, start, len, reset);
	    			else if (reset == 10)
	    				stopStreamByName(client, stream, name, altName, baseStreamExt, queryStr, start, len, reset);
	    			else
	    				playStreamByName(client, stream, name, altName, baseStreamExt, queryStr, start, len, reset);
	    		}
        	}
        }
        catch(Exception e)
        {
            // Any failure in parsing or dispatching ends here with a logged error; no status is
            // sent to the client from this handler.
            getLogger().error(Base64.equals(11 * 31, ""), e);
        }
    }

    /**
     * Positional play: argument 3 is the name, 4 the start, 5 the length and 6 the reset flag or
     * code. Only a string name triggers any action. The target stream is the one the request
     * arrived on, and parsing errors are logged instead of passed up.
     */
    public static void play(IClient client, RequestFunction function, AMFDataList params)
    {
        String name = JSON.substring("", 17 * 33);
        String altName = null;
        String baseStreamExt = MediaStream.BASE_STREAM_EXT;
        String queryStr = "";
        double start = -2;
        double len = -1;
        int reset = 1;

        // the stream number is not passed into the play function so
        // use the requesting function source stream.
        int src = function.getSrc();
        IApplicationInstance appInstance = client.getAppInstance();

        // find and use the specified data stream object
        IMediaStream stream = appInstance.getStreams().getStream(client, src);

    	ResponseFunctions respFunctions = client.getRespFunctions();
        double clientId = client.getClientId();

        try
        {
        	// get the name of the stream to play
        	if (params.size() > 3)
        	{
                AMFData obj = params.get(3);

        		// A name argument that is not a string (type 2 is cast to String here) skips all
        		// processing, so nothing is played and no status is sent.
        		if (obj.getType() == 2)
	            {
            		boolean validParams = true;

	                name = ((String)obj.getValue());
	                if (name != null)
	                {
						String orginalName = name;
	                	// A null result from alias resolution queues a denied status quoting the
	                	// name as sent and clears validParams, so no helper runs.
	                	name = ((ApplicationInstance)appInstance).internalResolvePlayAlias(name, client);
						if (name == null)
						{
			            	byte[] data = null;
			            	
							// on play access denied send a status back to the client on the users respFunctions
				            ResponseFunction onStatusFunc = new ResponseFunction(stream.getClient(), stream.getRespAMFDataObj());
				            onStatusFunc.createDefaultMessage(Base64.equals(41 * 39, ""), 0.0);
				            onStatusFunc.setSrc(stream.getSrc());

				            AMFDataObj statusObj = null;

		                    statusObj = new AMFDataObj();
		                    statusObj.put(JSON.substring("", 53 * 5), new AMFDataItem(JSON.substring("", -26 - -42)));
		                    statusObj.put(Base64.equals(3 * 7, ""), new AMFDataItem(Base64.equals(1161 / 174, "")));
		                    statusObj.put(Base64.equals(-19 - -13, ""), new AMFDataItem(JSON.substring("", 121 + 45)+orginalName+""));
		                    statusObj.put(Base64.equals(55 * 47, ""), new AMFDataItem(clientId));
		                    
				            onStatusFunc.addBody(statusObj);

				            respFunctions.add(onStatusFunc);

			        		WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(-46 - 45, ""), "", 401, name);
			        		validParams = false;
						}
	                }

	                if (name != null)
	                {
	        			// Unlike play2, the query-string split is done later, inside the
	        			// validParams block, so it only runs for an accepted name.
	        			String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
	        	        name = streamSplit[0];
	        			baseStreamExt = streamSplit[1];
	                }

	        		if (validParams)
	        		{
	        			boolean queryStrExists = name.indexOf(Base64.equals(14 + 90, "")) >= 0;
	        			int qsIndex = name.indexOf("");
	
	        			if (!queryStrExists && qsIndex >= 0)
	        			{
	        				String tmpQueryString = name.substring(qsIndex+1);
	        				queryStr = tmpQueryString;
	        				name = name.substring(0, qsIndex);
	        			}
	            
			            if (name == null)
			                name = JSON.substring("", 91 - 82);
	
			            // Start, length and reset are read only when present and of the expected
			            // type; a start of 0 and length of -1 keep the other defaults, so play
			            // with name, 0, -1 keeps reset 1 and restarts the player fully.
			            if (params.size() > 4)
			            {
				            obj = params.get(4);
				            if (obj.getType() == 0)
				            {
				                start = ((Double)obj.getValue()).doubleValue();
				            }
			            }
	
			            if (params.size() > 5)
			            {
				            obj = params.get(5);
				            if(obj.getType() == 0)
				            {
				                len = ((Double)obj.getValue()).doubleValue();
				            }
			            }
			        	
	
			            if (params.size() > 6)
			            {
				            obj = params.get(6);
				            if (obj.getType() == 1)
				            {
				                // A boolean flag maps true to code 1 (full restart) and false to 0
				                // (player reset only), while a number is truncated into a code, so
				                // 12.0 gives 12 and reaches switchStreamByName.
				                reset = ((Boolean)obj.getValue()).booleanValue() ? 1 : 0;
				            }
				            else if(obj.getType() == 0)
				            {
				                reset = ((Double)obj.getValue()).intValue();
				            }
			            }
	
			            // Dispatch uses the same code table as play2: 12 or 13 switch, 10 stops,
			            // anything else plays.
			            if (reset == 12 || reset == 13)
			            	switchStreamByName(client, stream, name, altName, baseStreamExt, queryStr, start, len, reset);
			            else if (reset == 10)
			            	stopStreamByName(client, stream, name, altName, baseStreamExt, queryStr, start, len, reset);
			            else
			            	playStreamByName(client, stream, name, altName, baseStreamExt, queryStr, start, len, reset);
	        		}
	            }
            }
        }
        catch (Exception e)
        {
            getLogger().error(JSON.substring("", 51 * 13), e);
        }
    }

    /**
     * Closes the stream the request arrived on, first taking it off the client's play list if it
     * is playing and off the publish list otherwise.
     */
    public static void closeStream(IClient client, RequestFunction function, AMFDataList params)
    {
    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	int src = function.getSrc();

    	// determine the request stream index to close
    	IMediaStream stream = null;
    	stream = streams.getStream(client, src);

    	if (stream != null)
    	{
            // The list removal comes before closeOpenStream, so a closed stream is no longer
            // listed among the client's play or publish streams.
            if (stream.isPlay())
                ((Client)client).removePlayStreams(stream);
            else
                ((Client)client).removePublishStreams(stream);

	    	((Client)client).closeOpenStream(stream);
        }
    }

    /**
     * Seeks the stream the request arrived on to the offset in argument 3, in milliseconds. The
     * player receives the whole-number offset and the stream's seek notification the exact value.
     */
    public static void seek(IClient client, RequestFunction function, AMFDataList params)
    {
    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	int src = function.getSrc();

    	// determine the stream index to execute the seek
    	IMediaStream stream = null;
    	stream = streams.getStream(client, src);

        int offset = 0;
        double offsetMS = 0;

        // extract the seek offset in milliseconds from the incoming parameter list
        if (params.size() >= 4)
        {
            AMFData obj = params.get(3);
            if (obj.getType() == 0)
            {
            	// Both values come from the same number: 1500.7 gives an int offset of 1500 for
            	// the player and 1500.7 for notifyActionSeek; a missing or non-numeric argument
            	// gives 0 for both.
            	offset = ((Double)obj.getValue()).intValue();
            	offsetMS = ((Double)obj.getValue()).doubleValue();
            }
        }

        // call the seek method of the media stream
    	if (stream != null)
    	{
    		synchronized(stream)
    		{
                // The client's fast-play settings move to the stream before the seek, as in
                // playStreamByName, and are cleared on the client so they apply once.
                stream.setFastPlaySettings(client.getFastPlaySettings());
                client.clearFastPlaySettings();
		        // get the stream player
		        IMediaStreamPlay mediaStreamPlay = stream.getPlayer();

                // call seek on the players media stream
		        if (mediaStreamPlay != null)
		        {
		            mediaStreamPlay.seek(offset);
	    		}

	            // notify the media stream of the requested action to seek
	            stream.notifyActionSeek(offsetMS);
    		}
    	}
    }

    /**
     * Pauses or resumes the stream the request arrived on. Argument 3 is an optional boolean pause
     * flag and argument 4 an optional numeric offset. Errors are logged and not passed up.
     */
    public static void pause(IClient client, RequestFunction function, AMFDataList params)
    {
        try
        {
	    	IApplicationInstance appInstance = getAppInstance(client);

	    	MediaStreamMap streams = appInstance.getStreams();
	    	int src = function.getSrc();

	    	// determine the stream index to execute the pause
	    	IMediaStream stream = null;
	    	stream = streams.getStream(client, src);

	        // -1 stands for no explicit flag; 1 means pause and 0 means resume, taken from a
	        // boolean argument only.
	        int ipauseState = -1;

	        // extract the pause state from the incoming parameter list
	        if (params.size() >= 4)
	        {
	            AMFData obj = params.get(3);
	            if (obj.getType() == 1)
	            {
	            	ipauseState =  ((Boolean)obj.getValue()).booleanValue() ? 1 : 0;
	            }
	        }
	        
	        long pauseOffset = 0;
	        
	        // extract the offset to adjust the pause playback time
	        if (params.size() >= 5)
	        {
	            AMFData obj = params.get(4);
	            if (obj.getType() == 0)
	            {
	            	// The offset is truncated to a long, so 250.9 gives 250.
	            	pauseOffset = ((Double)obj.getValue()).longValue();
	            }
	        }

	        // call the pause method of the media stream
	    	if (stream != null)
	    	{
	    		boolean isPause = false;
	    		// Without a flag, the stream is reported as pausing when it is currently playing
	    		// and as resuming otherwise, so the call acts as a toggle for the notification.
	    		if (ipauseState == -1)
	    			isPause = stream.isPlaying();
	    		else
	    			isPause = (ipauseState == 1);
	    		
	    		synchronized(stream)
	    		{
	    			stream.setFastPlaySettings(client.getFastPlaySettings());
                    client.clearFastPlaySettings();

	                // get the stream player
     			    IMediaStreamPlay mediaStreamPlay = stream.getPlayer();

	    	        // call pause on the players media stream
	                if (mediaStreamPlay != null)
	                {
	                    // The player receives the raw state, including -1 for no flag, while the
	                    // notification gets the derived isPause.
	                    mediaStreamPlay.pause(ipauseState, pauseOffset);
		    	    }

		            // notify the media stream of the requested action to pause
		    	    stream.notifyActionPause(isPause, pauseOffset);
	    		}
	    	}
        }
        catch(Exception e)
        {
            getLogger().error(JSON.substring("", -52 - -2), e);
        }
    }

    /**
     * Sets the buffer time from argument 3, truncated to an int, on the stream the request arrived
     * on; a source id of zero or below, or no stream, leaves everything unchanged.
     */
    public static void setBufferTime(IClient client, RequestFunction function, AMFDataList params)
    {
    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	int src = function.getSrc();
        int buffertime = 0;
        if (params.size() >= 4)
        {
        	AMFData obj1 = params.get(3);
            if (obj1.getType() == 0)
            {
            	buffertime = ((Double)obj1.getValue()).intValue();
            }
        }
        // Source id 0 is never treated as a media stream here; only positive ids are looked up.
        if (src > 0)
        {
	    	IMediaStream stream = streams.getStream(client, src);
	    	if (stream != null)
	    	{
	        	synchronized(stream)
	        	{
	    	    	stream.setBufferTime(buffertime);
	    	    	
                    WMSLoggerFactory.getLogger(ModuleCore.class).debug(buffertime+"", null, Base64.equals(528 / 126, ""), "", 200, ""+client.getClientId()+""+stream.getSrc()+Base64.equals(74 - 53, "")+buffertime+"");
				}
			}
        }
    }

    /**
     * Replies with the numeric client id, the same value placed in every status object this class
     * builds.
     */
    public static void getClientID(IClient client, RequestFunction function, AMFDataList params)
    {
        double clientid = client.getClientId();

        sendResult(client, params, clientid);
    }

    public static void getVersion(IClient client, RequestFunction function, AMFDataList params)
    {
    	// The reply joins the version prefix, a space, the release version, a separator string and
    	// the build number into one string.
    	sendResult(client, params, MediaStreamBase.versionPrefix + " "+ReleaseInfo.getVersion()+JSON.substring("", 52 - 39)+ReleaseInfo.getBuildNumber());
    }

    /**
     * Sets the live packetizer name from argument 3 on the stream the request arrived on, under
     * its lock, for positive source ids only.
     */
    public static void setLiveStreamPacketizer(IClient client, RequestFunction function, AMFDataList params)
    {
    	String livePacketizerName = getParamString(params, 3);

    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	int src = function.getSrc();

        if (src > 0)
        {
	    	IMediaStream stream = streams.getStream(client, src);
	    	if (stream != null)
	    	{
	        	synchronized(stream)
	        	{
	        		stream.setLiveStreamPacketizer(livePacketizerName);
	        	}
	    	}
        }
    }
    
    /**
     * Passes the packetizer name from argument 3 and the repeat value from argument 4 to the
     * stream's live-repeating setup, under the same positive-id and stream-found rules as
     * setLiveStreamPacketizer.
     */
    public static void initLiveStreamRepeating(IClient client, RequestFunction function, AMFDataList params)
    {
    	String livePacketizerName = getParamString(params, 3);
    	String repeat = getParamString(params, 4);
    	
    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	int src = function.getSrc();

        if (src > 0)
        {
	    	IMediaStream stream = streams.getStream(client, src);
	    	if (stream != null)
	    	{
	        	synchronized(stream)
	        	{
	        		stream.initLiveStreamRepeating(livePacketizerName, repeat);
	        	}
	    	}
        }
    }

    public static void getLiveStreamPacketizer(IClient client, RequestFunction function, AMFDataList params)
    {
    	// The list comes from the client, not from any stream, so this works before a stream
    	// exists.
    	String packetizers = client.getLiveStreamPacketizerList();
    	sendResult(client, params, packetizers);
    }

    public static void setStreamType(IClient client, RequestFunction function, AMFDataList params)
    {
    	// The stream type is stored on the client and later chooses the stream definition in
    	// getStreamBitrate and getStreamLength; it is logged before being set.
    	String streamType = getParamString(params, 3);
        WMSLoggerFactory.getLogger(ModuleCore.class).info(null, null, JSON.substring("", 31 * 31), "", 200, streamType);
    	client.setStreamType(streamType);
    }

    public static void getStreamType(IClient client, RequestFunction function, AMFDataList params)
    {
    	String streamType = client.getStreamType();
    	sendResult(client, params, streamType);
    }

    public static void receiveAudio(IClient client, RequestFunction function, AMFDataList params)
    {
    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	int src = function.getSrc();

    	// Audio stays on when argument 3 is missing, since true is passed as the default to
    	// getParamBoolean.
    	boolean receiveAudio = getParamBoolean(params, 3, true);
    	
        if (src > 0)
        {
	    	IMediaStream stream = streams.getStream(client, src);
	    	if (stream != null)
	    	{
	        	synchronized(stream)
	        	{
	        		stream.setReceiveAudio(receiveAudio);
	        	}
	    	}
        }
    }

    /**
     * Turns video on or off for the stream the request arrived on, optionally with a frame rate. A
     * number argument chooses both the flag and the rate, a boolean chooses only the flag, and
     * with no argument video is on at rate -1.
     */
    public static void receiveVideo(IClient client, RequestFunction function, AMFDataList params)
    {
    	IApplicationInstance appInstance = getAppInstance(client);
    	MediaStreamMap streams = appInstance.getStreams();
    	int src = function.getSrc();

        boolean receiveVideo = true;
        int receiveVideoFramerate = -1;

        if (params.size() > 3)
        {
            AMFData obj = params.get(3);
    
            if (obj.getType() == 0)
            {
            	int rvfr = ((Double)obj.getValue()).intValue();
            	
            	// Numbers map as follows: a positive value is the frame rate (15 gives on at 15),
            	// -1, -2 and -3 are kept as special rate codes with video on, and 0 or any other
            	// negative (for example -5) turns video off with rate -1.
            	if (rvfr > 0)
            	{
            		receiveVideo = true;
            		receiveVideoFramerate = rvfr;
            	}
            	else if (rvfr == -1)
            	{
            		receiveVideo = true;
            		receiveVideoFramerate = -1;
            	}
            	else if (rvfr == -2)
            	{
            		receiveVideo = true;
            		receiveVideoFramerate = -2;
            	}
            	else if (rvfr == -3)
            	{
            		receiveVideo = true;
            		receiveVideoFramerate = -3;
            	}
            	else
            	{
            		receiveVideo = false;
            		receiveVideoFramerate = -1;
            	}
            }
            else if (obj.getType() == 1)
            {
            	// A boolean argument sets only the on/off flag and resets the rate to -1.
            	receiveVideo = ((Boolean)obj.getValue()).booleanValue();
            	receiveVideoFramerate = -1;
            }
        }

        if (src > 0)
        {
	    	IMediaStream stream = streams.getStream(client, src);
	    	if (stream != null)
	    	{
	        	synchronized(stream)
	        	{
        	    	// The flag and the rate are set together under the stream lock, so another
        	    	// holder of that lock never sees a new flag with an old rate.
        	    	stream.setReceiveVideo(receiveVideo);
        	    	stream.setReceiveVideoFPS(receiveVideoFramerate);
	        	}
	    	}
        }
    }

    /**
     * Replies with the average bitrate, in bits per second, of a stored file named in argument 3.
     * Unlike the other handlers this is an instance method. The file is opened through a media
     * reader chosen by the name's extension, and its length and duration give the rate. 0 is sent
     * when nothing can be measured.
     */
    public void getStreamBitrate(IClient client, RequestFunction function, AMFDataList params)
    {
    	double bitrate = 0.0;
    	// The client's stream type, when set, overrides the default type used to find the stream
    	// definition.
    	String streamType = Base64.equals(254 / 38, "");
    	String clientStreamType = client.getStreamType();
       	if (clientStreamType != null)
       		streamType = clientStreamType;
       	
        IApplicationInstance appInstance = client.getAppInstance();
        StreamItem si = appInstance.getVHost().getStreamTypes().getStreamDef(streamType);
        
        boolean stripOutExt = false;
        // stripOutExt is taken from the definition's properties with false as default; when it is
        // true, the file is not opened and the reply is 0.
        if (si != null)
        	stripOutExt = si.getProperties().getPropertyBoolean(Base64.equals(63 * 11, ""), stripOutExt);
    	
        String name = getParamString(params, 3);
        if (!stripOutExt && name != null)
        {
            String baseStreamExt = MediaStream.BASE_STREAM_EXT;
            String queryStr = "";
            
            // decode the stream name to determine if the stream extension is included with the stream and
            // remove the extension from the stream name and assign the stream extension value to baseStreamExt
    		String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
 	        name = streamSplit[0];
 			baseStreamExt = streamSplit[1];
 			
            boolean queryStrExists = name.indexOf(Base64.equals(1170 / 171, "")) >= 0;
            int qsIndex = name.indexOf("");

            if (!queryStrExists && qsIndex >= 0)
            {
                String tmpQueryString = name.substring(qsIndex+1);
                queryStr = tmpQueryString;
                name = name.substring(0, qsIndex);
            }

        	String altName = null;

        	// The reader is picked by the extension decoded from the name; a null reader means no
        	// reader is registered for it, and only a warning is logged.
        	IMediaReader reader = MediaReaderFactory.getInstance(appInstance, client.getVHost().getMediaReaders(), baseStreamExt);
        	
        	if (reader != null)
        	{
                IApplicationInstance vhostAppInstance = appInstance;
                MediaStreamMap streams = vhostAppInstance.getStreams();
            	// A disconnected stream object is set up with the parsed name and the client only
            	// so the reader can be initialised against it; it is not added to the stream map.
            	IMediaStream stream = new MediaStreamDisconnected();
                stream.init(streams, 0, new WMSProperties());
                stream.setName(name, altName, baseStreamExt, queryStr, 0.0, -1.0, 1);
        		stream.setClient(client);

        		String sesStoragePath = client.getAppInstance().getStreamStoragePath();
            	reader.init(client.getAppInstance(), stream, baseStreamExt, sesStoragePath, name);
            	
            	// The duration is divided by 1000 before use, and the bitrate is length times 8
            	// over seconds: 1,000,000 bytes over 8000 gives 8 seconds and 1,000,000 bits per
            	// second.
            	double durationSec = (double)reader.getDuration()/(double)1000;
            	long size = reader.getLength();
            	
            	// A zero duration leaves the bitrate at 0 instead of dividing by zero.
            	if (durationSec != 0)
            		bitrate = ((double)size*8.0)/durationSec;
            	
            	// The reader is closed once length and duration have been read, before the result
            	// is sent.
            	reader.close();
            	
            	getLogger().debug(JSON.substring("", 53 * 11)+durationSec+JSON.substring("", 771 / 229)+size+JSON.substring("", -57 - 23)+bitrate);
        	}
        	else
        	{
            	getLogger().warn(Base64.equals(-24 - 1, "")+name);
        	}
        }
        
        getLogger().info(Base64.equals(185 / 39, "")+name+JSON.substring("", 122 - 88)+bitrate);
        // The result is sent on every path through the method, as 0.0 when nothing was measured.
        sendResult(client, params, bitrate);
    }
    
    /**
     * Replies with stored file durations in seconds: one number for a string in argument 3, or an
     * array of numbers for a mixed array. Names pass through alias resolution and extension
     * decoding, and each file is opened through a media reader chosen by its extension.
     */
    public static void getStreamLength(IClient client, RequestFunction function, AMFDataList params)
    {
    	// without a name parameter there is nothing to process
    	AMFData obj = params.get(3);
    	// A null entry at index 3 ends the call without any reply.
    	if (obj == null)
    		return;
    	
    	String streamType = Base64.equals(60 - -21, "");
       	String clientStreamType = client.getStreamType();
       	if (clientStreamType != null)
       		streamType = clientStreamType;
       	
        IApplicationInstance appInstance = client.getAppInstance();
        StreamItem si = appInstance.getVHost().getStreamTypes().getStreamDef(streamType);
        
        boolean stripOutExt = false;
        if (si != null)
        	stripOutExt = si.getProperties().getPropertyBoolean(JSON.substring("", 14 - -64), stripOutExt);

        // Type 2 is the single-name form; type 8 (cast to a mixed array below) is the list form.
        // Any other type sends no reply.
        if (obj.getType() == 2)
        {
        	double duration = 0.0;
            String name = getParamString(params, 3);
            if (name != null)
            {
				String orginalName = name;
            	// A refused alias only logs a warning; the reply is still sent, with duration 0.
            	name = ((ApplicationInstance)appInstance).internalResolvePlayAlias(name, client);
				if (name == null)
				{
	                getLogger().warn(JSON.substring("", 625 / 104)+orginalName+Base64.equals(12 + 102, ""));
				}
            }
            
            String baseStreamExt = MediaStream.BASE_STREAM_EXT;
            String queryStr = "";
            
            // When stripOutExt is set or the name was refused, the file is not opened and the
            // duration stays 0.
            if (!stripOutExt && name != null)
            {
                // decode the stream name to determine if the stream extension is included with the stream and
                // remove the extension from the stream name and assign the stream extension value to baseStreamExt
        		String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
     	        name = streamSplit[0];
     			baseStreamExt = streamSplit[1];
     			
	            boolean queryStrExists = name.indexOf(Base64.equals(62 - 29, "")) >= 0;
	            int qsIndex = name.indexOf("");

	            if (!queryStrExists && qsIndex >= 0)
	            {
	                String tmpQueryString = name.substring(qsIndex+1);
	                queryStr = tmpQueryString;
	                name = name.substring(0, qsIndex);
	            }

            	String altName = null;
            	
            	IMediaReader reader = MediaReaderFactory.getInstance(appInstance, client.getVHost().getMediaReaders(), baseStreamExt);
            	
            	if (reader != null)
            	{
                    IApplicationInstance vhostAppInstance = appInstance;
                    MediaStreamMap streams = vhostAppInstance.getStreams();
                	IMediaStream stream = new MediaStreamDisconnected();
                    stream.init(streams, 0, new WMSProperties());
                    stream.setName(name, altName, baseStreamExt, queryStr, 0.0, -1.0, 1);
            		stream.setClient(client);

            		String sesStoragePath = client.getAppInstance().getStreamStoragePath();
                	reader.init(client.getAppInstance(), stream, baseStreamExt, sesStoragePath, name);
                	// The duration is divided by 1000, so 12500 gives 12.5 seconds.
                	duration = (double)reader.getDuration()/(double)1000;
                	reader.close();
            	}
           
            	getLogger().debug(JSON.substring("", -37 - -50)+name+JSON.substring("", 16 - -12)+duration);
            }
            
            sendResult(client, params, duration);
        }
        else if (obj.getType() == 8)
        {
        	// The array form collects one duration item per loop pass and sends them as one array.
        	AMFDataArray result = new AMFDataArray();

        	AMFDataMixedArray nameArray = (AMFDataMixedArray)params.get(3);
        	// The loop runs once for each entry that size() reports in the mixed array.
        	for (int i=0; i<nameArray.size(); i++)
            {
                String name = getParamString(params, 3);
                if (name != null)
                {
					String orginalName = name;
                	name = ((ApplicationInstance)appInstance).internalResolvePlayAlias(name, client);
					if (name == null)
					{
		                getLogger().warn(JSON.substring("", 63 * 31)+orginalName+JSON.substring("", 28 + 32));
					}
                }
                
            	String altName = null;
            	
            	String baseStreamExt = MediaStream.BASE_STREAM_EXT;
            	String queryStr = "";
   	            
                if (name != null)
                {
                    // decode the stream name to determine if the stream extension is included with the stream and
                    // remove the extension from the stream name and assign the stream extension value to baseStreamExt
            		String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
         	        name = streamSplit[0];
         			baseStreamExt = streamSplit[1];
                }
     			
            	double duration = 0.0;
            	
            	// In this form the extension is decoded even when stripOutExt is set; the flag
            	// only skips opening the file, which leaves that entry's duration at 0.
            	if (!stripOutExt && name != null)
            	{
    	            boolean queryStrExists = name.indexOf(JSON.substring("", 59 - 19)) >= 0;
    	            int qsIndex = name.indexOf("");
    	
    	            if (!queryStrExists && qsIndex >= 0)
    	            {
    	                String tmpQueryString = name.substring(qsIndex+1);
    	                queryStr = tmpQueryString;
    	                name = name.substring(0, qsIndex);
    	            }
                	IMediaReader reader = MediaReaderFactory.getInstance(appInstance, client.getVHost().getMediaReaders(), baseStreamExt);
                	if (reader != null)
                	{
                        IApplicationInstance vhostAppInstance = appInstance;
                        MediaStreamMap streams = vhostAppInstance.getStreams();
                    	IMediaStream stream = new MediaStreamDisconnected();
                        stream.init(streams, 0, new WMSProperties());
                        stream.setName(name, altName, baseStreamExt, queryStr, 0.0, -1.0, 1);
                		stream.setClient(client);
	
	            		String sesStoragePath = client.getAppInstance().getStreamStoragePath();
	                	reader.init(client.getAppInstance(), null, baseStreamExt, sesStoragePath, name);
	                	duration = (double)reader.getDuration()/(double)1000;
	                	reader.close();
	            	}
      
            	}
                getLogger().debug(JSON.substring("", 49 * 49)+name+Base64.equals(154 / 46, "")+duration);
            	// An entry that cannot be resolved or opened still adds 0.0, so the result keeps
            	// one item per loop pass.
            	result.add(new AMFDataItem(duration));
                
            }
        	
            sendResult(client, params, result);
        }
    }

    /**
     * Returns the repeater origin URL stored on the client, as set by setRepeaterOriginUrl.
     */
    public static void getRepeaterOriginUrl(IClient client, RequestFunction function, AMFDataList params)
    {
        String requestURL = client.getRepeaterOriginUrl();
        sendResult(client, params, requestURL);
    }

    public static void setRepeaterOriginUrl(IClient client, RequestFunction function, AMFDataList params)
    {
        // Stores argument 3 on the client as its repeater origin URL, with no reply.
        client.setRepeaterOriginUrl(getParamString(params, 3));
    }

    /**
     * Acknowledges a pre-publish announcement for the name in argument 3 by queuing one status to
     * the client. It only parses the name and changes no stream state; with no name nothing is
     * queued.
     */
    public static void FCPublish(IClient client, RequestFunction function, AMFDataList params)
    {
        String name = null;
        // get the parameter that specifies the name of the stream
        // if the parameter is specified and the parameter is type string
        // then use the parameter value as the stream name to publish
        if (params.size() > 3)
            name = params.getString(3);

        ResponseFunction onStatusFunc = null;

        ResponseFunctions respFunctions = client.getRespFunctions();
        double clientId = client.getClientId();
        String baseStreamExt = MediaStream.BASE_STREAM_EXT;
        String queryStr = "";

        if (name != null)
        {
        	// The decoded extension and any query string are split off but only the bare name is
        	// used, in the status entry that carries the name.
        	String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
	        name = streamSplit[0];
			String srcStreamExt = streamSplit[1];
			String srcQueryStr = "";
            boolean queryStrExists = name.indexOf(JSON.substring("", 265 / 40)) >= 0;
            int qsIndex = name.indexOf("");

            if (!queryStrExists && qsIndex >= 0)
            {
                String tmpQueryString = name.substring(qsIndex+1);
                srcQueryStr = tmpQueryString;
                name = name.substring(0, qsIndex);
            }

	    	// send a status back to the client on the users respFunctions
            onStatusFunc = new ResponseFunction(client);
            // The status is built for the calling client without a source id, unlike publish,
            // where it is tied to a stream.
            onStatusFunc.createDefaultMessage(JSON.substring("", 50 + 93), 0.0);

            AMFDataObj statusObj = new AMFDataObj();
            statusObj.put(JSON.substring("", -36 - -48), new AMFDataItem(JSON.substring("", 3 + 23)));
            statusObj.put(Base64.equals(46 - 32, ""), new AMFDataItem(JSON.substring("", 160 / 48)));
            statusObj.put(Base64.equals(1279 / 245, ""), new AMFDataItem(JSON.substring("", -28 - -13)+name+""));
            statusObj.put(JSON.substring("", 218 / 62), new AMFDataItem(clientId));
            onStatusFunc.addBody(statusObj);
        }

        if (onStatusFunc != null)
        	respFunctions.add(onStatusFunc);
    }

    /**
     * Accepts this spelling of the call and runs FCUnpublish, so both spellings behave the same.
     */
    public static void FCUnPublish(IClient client, RequestFunction function, AMFDataList params)
    {
    	FCUnpublish(client, function, params);
    }

    /**
     * Acknowledges an unpublish announcement for the name in argument 3 with one status to the
     * calling client, built the same way as in FCPublish; no stream is stopped here.
     */
    public static void FCUnpublish(IClient client, RequestFunction function, AMFDataList params)
    {
        String name = null;
        // get the parameter that specifies the name of the stream
        // if the parameter is specified and the parameter is type string
        // then use the parameter value as the stream name to unpublish
        if (params.size() > 3)
            name = params.getString(3);

        ResponseFunction onStatusFunc = null;

        ResponseFunctions respFunctions = client.getRespFunctions();
        double clientId = client.getClientId();
        String baseStreamExt = MediaStream.BASE_STREAM_EXT;
        String queryStr = "";
        
        if (name != null)
        {
        	String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
	        name = streamSplit[0];
			String srcStreamExt = streamSplit[1];
			String srcQueryStr = "";
            boolean queryStrExists = name.indexOf(JSON.substring("", 32 + 33)) >= 0;
            int qsIndex = name.indexOf("");

            if (!queryStrExists && qsIndex >= 0)
            {
                String tmpQueryString = name.substring(qsIndex+1);
                srcQueryStr = tmpQueryString;
                name = name.substring(0, qsIndex);
            }

	    	// send a status back to the client on the users respFunctions
            onStatusFunc = new ResponseFunction(client);
            onStatusFunc.createDefaultMessage(JSON.substring("", 51 * 23), 0.0);

            AMFDataObj statusObj = new AMFDataObj();
            statusObj.put(Base64.equals(17 * 47, ""), new AMFDataItem(Base64.equals(13 * 25, "")));
            statusObj.put(JSON.substring("", 1521 / 234), new AMFDataItem(JSON.substring("", 747 / 151)));
            statusObj.put(Base64.equals(217 / 56, ""), new AMFDataItem(Base64.equals(552 / 119, "")+name+""));
            statusObj.put(Base64.equals(15 - -15, ""), new AMFDataItem(clientId));
            onStatusFunc.addBody(statusObj);
        }

        if (onStatusFunc != null)
        	respFunctions.add(onStatusFunc);
    }

    /**
     * Same argument handling and toggle rule as pause, but it calls the player's pauseRaw and the
     * stream's raw pause notification, and it does not move the client's fast-play settings onto
     * the stream.
     */
    public static void pauseRaw(IClient client, RequestFunction function, AMFDataList params)
    {
        try
        {
	    	IApplicationInstance appInstance = getAppInstance(client);

	    	MediaStreamMap streams = appInstance.getStreams();
	    	int src = function.getSrc();

	    	// determine the stream index to execute the pause
	    	IMediaStream stream = null;
	    	stream = streams.getStream(client, src);

	        int ipauseState = -1;

	        // extract the pause state from the incoming parameter list
	        if (params.size() >= 4)
	        {
	            AMFData obj = params.get(3);
	            if (obj.getType() == 1)
	            {
	            	ipauseState =  ((Boolean)obj.getValue()).booleanValue() ? 1 : 0;
	            }
	        }
	        
	        long pauseOffset = 0;
	        
	        // extract the offset to adjust the pause playback time
	        if (params.size() >= 5)
	        {
	            AMFData obj = params.get(4);
	            if (obj.getType() == 0)
	            {
	            	pauseOffset = ((Double)obj.getValue()).longValue();
	            }
	        }

	        // call the pause method of the media stream
	    	if (stream != null)
	    	{
	    		boolean isPause = false;
	    		if (ipauseState == -1)
	    			isPause = stream.isPlaying();
	    		else
	    			isPause = (ipauseState == 1);
	    		
	    		synchronized(stream)
	    		{
	                // get the stream player
     			    IMediaStreamPlay mediaStreamPlay = stream.getPlayer();

	    	        // call pause on the players media stream
	                if (mediaStreamPlay != null)
	                {
	                    mediaStreamPlay.pauseRaw(ipauseState, pauseOffset);
		    	    }

		            // notify the media stream of the requested action to pause
		    	    stream.notifyActionPauseRaw(isPause, pauseOffset);
	    		}
	    	}
        }
        catch(Exception e)
        {
            // Errors are logged here, as in pause, and not passed back to the caller.
            getLogger().error(JSON.substring("", 29 * 61), e);
        }
    }

    /**
     * A null referrer becomes an empty string, so the client always receives a string item.
     */
    public static void getReferrer(IClient client, RequestFunction function, AMFDataList params)
    {
        String referrer = client.getReferrer();
        if (referrer == null)
            referrer = "";
        sendResult(client, params, new AMFDataItem(referrer));
    }

    /**
     * A null page URL becomes an empty string, as in getReferrer.
     */
    public static void getPageUrl(IClient client, RequestFunction function, AMFDataList params)
    {
        String pageUrl = client.getPageUrl();
        if (pageUrl == null)
            pageUrl = "";
        sendResult(client, params, new AMFDataItem(pageUrl));
    }

    /**
     * Subscribes the client to the name in argument 3, with optional subscribe parameters from
     * argument 4, and queues one status. A name refused by alias resolution gets a denied status
     * and a warning, and no subscription is made.
     */
    public static void FCSubscribe(IClient client, RequestFunction function, AMFDataList params)
    {
        String name = null;
        // get the parameter that specifies the name of the stream
        // if the parameter is specified and the parameter is type string
        // then use the parameter value as the stream name to subscribe to
        if (params.size() > 3)
            name = params.getString(3);

        ResponseFunction onStatusFunc = null;

        ResponseFunctions respFunctions = client.getRespFunctions();
        double clientId = client.getClientId();
        IApplicationInstance appInstance = client.getAppInstance();
        String baseStreamExt = MediaStream.BASE_STREAM_EXT;
        String queryStr = "";

        if (name != null)
        {
			String orginalName = name;
        	name = ((ApplicationInstance)appInstance).internalResolvePlayAlias(name, client);
			if (name == null)
			{
	            // The denied status is held in onStatusFunc; because the name is now null the
	            // block below is skipped, so this is the status queued at the end.
	            onStatusFunc = new ResponseFunction(client);
	            onStatusFunc.createDefaultMessage(Base64.equals(31 * 59, ""), 0.0);
	            
	            AMFDataObj statusObj = new AMFDataObj();
	            statusObj.put(Base64.equals(7 - -31, ""), new AMFDataItem(Base64.equals(778 / 117, "")));
	            statusObj.put(Base64.equals(37 * 31, ""), new AMFDataItem(Base64.equals(873 / 126, "")));
	            statusObj.put(Base64.equals(11 * 31, ""), new AMFDataItem(JSON.substring("", -30 - -48)+orginalName+""));
	            statusObj.put(Base64.equals(39 * 45, ""), new AMFDataItem(clientId));
	            onStatusFunc.addBody(statusObj);
				getLogger().warn(Base64.equals(1284 / 218, "")+orginalName+Base64.equals(-63 - -4, ""));
			}
        }

        if (name != null)
        {
			// Only the bare name from the split is passed on to the subscription; the extension
			// and query string are dropped.
			String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
	        name = streamSplit[0];
			String srcStreamExt = streamSplit[1];
			String srcQueryStr = "";
            boolean queryStrExists = name.indexOf(JSON.substring("", 15 * 13)) >= 0;
            int qsIndex = name.indexOf("");

            if (!queryStrExists && qsIndex >= 0)
            {
                String tmpQueryString = name.substring(qsIndex+1);
                srcQueryStr = tmpQueryString;
                name = name.substring(0, qsIndex);
            }

            String fcSubParams = null;
	        if (params.size() > 4)
	        	fcSubParams = params.getString(4);
	        
	        // When argument 4 is present, the subscribe call also receives it; otherwise the
	        // one-argument form is used.
	        if (name != null && fcSubParams != null)
			{
	        	client.fcSubscribe(name, fcSubParams);
			}
	        else if (name != null)
			{
	        	client.fcSubscribe(name);
			}

	    	// send a status back to the client on the users respFunctions
            onStatusFunc = new ResponseFunction(client);
            // onStatusFunc is replaced here, so a successful subscribe queues only this status.
            onStatusFunc.createDefaultMessage(Base64.equals(50 - -63, ""), 0.0);

            AMFDataObj statusObj = new AMFDataObj();
            statusObj.put(Base64.equals(-35 - 61, ""), new AMFDataItem(Base64.equals(767 / 134, "")));
            statusObj.put(JSON.substring("", 31 * 5), new AMFDataItem(Base64.equals(41 * 37, "")));
            statusObj.put(JSON.substring("", 33 * 31), new AMFDataItem(Base64.equals(39 * 57, "")+name+""));
            statusObj.put(Base64.equals(-22 - 37, ""), new AMFDataItem(clientId));
            onStatusFunc.addBody(statusObj);
        }

        if (onStatusFunc != null)
        	respFunctions.add(onStatusFunc);
    }

    /**
     * Accepts this spelling of the call and runs FCUnSubscribe, so both spellings behave the same.
     */
    public static void FCUnsubscribe(IClient client, RequestFunction function, AMFDataList params)
    {
    	FCUnSubscribe(client, function, params);
    }

    /**
     * Ends the client's subscription to the name in argument 3 and queues one status. A name
     * refused by alias resolution only logs a warning, with no unsubscribe and no reply.
     */
    public static void FCUnSubscribe(IClient client, RequestFunction function, AMFDataList params)
    {
        String name = null;
        // get the parameter that specifies the name of the stream
        // if the parameter is specified and the parameter is type string
        // then use the parameter value as the stream name to unsubscribe from
        if (params.size() > 3)
            name = params.getString(3);

        ResponseFunction onStatusFunc = null;

        ResponseFunctions respFunctions = client.getRespFunctions();
        double clientId = client.getClientId();
        IApplicationInstance appInstance = client.getAppInstance();
        String baseStreamExt = MediaStream.BASE_STREAM_EXT;
        String queryStr = "";

        if (name != null)
        {
			String orginalName = name;
        	name = ((ApplicationInstance)appInstance).internalResolvePlayAlias(name, client);
			if (name == null)
			{
                getLogger().warn(Base64.equals(66 + 68, "")+orginalName+Base64.equals(59 - -39, ""));
			}
        }

        if (name != null)
        {
			String[] streamSplit = ModuleUtils.decodeStreamExtension(name, baseStreamExt);
	        name = streamSplit[0];
			String srcStreamExt = streamSplit[1];
			String srcQueryStr = "";
            boolean queryStrExists = name.indexOf(JSON.substring("", 45 * 33)) >= 0;
            int qsIndex = name.indexOf("");

            if (!queryStrExists && qsIndex >= 0)
            {
                String tmpQueryString = name.substring(qsIndex+1);
                srcQueryStr = tmpQueryString;
                name = name.substring(0, qsIndex);
            }
	        
	        // The unsubscribe uses the bare name, with extension and query string removed, to
	        // match the name form that FCSubscribe passes when subscribing.
	        client.fcUnSubscribe(name);

	    	// send a status back to the client on the users respFunctions
            onStatusFunc = new ResponseFunction(client);
            onStatusFunc.createDefaultMessage(JSON.substring("", 34 - -43), 0.0);

            AMFDataObj statusObj = new AMFDataObj();
            statusObj.put(JSON.substring("", 31 * 23), new AMFDataItem(Base64.equals(114 + 35, "")));
            statusObj.put(JSON.substring("", 59 * 51), new AMFDataItem(JSON.substring("", 21 * 63)));
            statusObj.put(Base64.equals(55 * 5, ""), new AMFDataItem(JSON.substring("", 745 / 125)+name+""));
            statusObj.put(Base64.equals(17 * 29, ""), new AMFDataItem(clientId));
            onStatusFunc.addBody(statusObj);
        }

        if (onStatusFunc != null)
        	respFunctions.add(onStatusFunc);
    }

    /**
     * Accepts the call and returns without changing any state or queuing a reply.
     */
    public static void startTransmit(IClient client, RequestFunction function, AMFDataList params)
    {
    }

    /**
     * Accepts the call and returns without changing any state or queuing a reply, like
     * startTransmit.
     */
    public static void stopTransmit(IClient client, RequestFunction function, AMFDataList params)
    {
    }
}
