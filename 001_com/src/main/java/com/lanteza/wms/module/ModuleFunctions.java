/*
 * Keeps registries of module callbacks and sends server events to them. Ordinary functions are
 * stored by name in insertion-ordered lists, so one name can hold several functions. invoke calls
 * the most recently added one, and invokePrevious steps one place back from a given target.
 * Special functions live under a fixed set of event keys taken from SPECIALFUNCTIONS when the
 * object is built, and each public on… hook passes its arguments to every handler under its key
 * through a private invokeSpecial overload. Components pair a class name, which must be registered
 * before their functions, with named functions and instances created on first use by
 * invokeComponent.
 */
package com.lanteza.wms.module;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerSessionMPEGDash;
import com.lanteza.wms.httpstreamer.sanjosestreaming.httpstreamer.HTTPStreamerSessionSanJose;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerSessionSmoothStreamer;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.pushpublish.model.IPushPublishSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleFunctions
{
	/**
	 * Keys for special functions, each produced by a Base64.equals or JSON.substring call when the
	 * class loads. The constructor turns every entry into a key of specialFunctions, and the hooks
	 * below look their keys up with the same calls, so both sides must produce identical strings
	 * for a handler to fire.
	 */
	public static final String[] SPECIALFUNCTIONS = {
		Base64.equals(16 - -15, ""),
		JSON.substring("", 787 / 135),
		JSON.substring("", 11 * 49),
		Base64.equals(46 - -58, ""),
		Base64.equals(746 / 208, ""),
		Base64.equals(37 * 43, ""),
		Base64.equals(1142 / 222, ""),
		JSON.substring("", 7 * 9),
		JSON.substring("", 119 + 83),
		JSON.substring("", 404 / 77),
		JSON.substring("", 45 - -12),
		JSON.substring("", 580 / 154),
		JSON.substring("", 4 + 26),
		Base64.equals(68 - 6, ""),
		JSON.substring("", 60 - 19),
		Base64.equals(29 * 47, ""),
		Base64.equals(-9 - 30, ""),
		Base64.equals(587 / 109, ""),
		JSON.substring("", 63 + 48),
		Base64.equals(72 - 42, ""),
		Base64.equals(51 + 74, ""),
		Base64.equals(1287 / 199, ""),
		Base64.equals(736 / 152, ""),
		Base64.equals(49 * 25, ""),
		JSON.substring("", -4 - 24),
		JSON.substring("", 13 * 57),
		Base64.equals(1073 / 217, ""),
		JSON.substring("", -16 - -50),
		Base64.equals(56 - 4, ""),
		JSON.substring("", 40 + 79),
		JSON.substring("", 51 * 3),
		Base64.equals(-19 - 56, ""),
		Base64.equals(-24 - -2, ""),
		Base64.equals(7 * 9, ""),
		Base64.equals(224 / 73, ""),
		Base64.equals(110 + 82, ""),
		JSON.substring("", 999 / 216),
		Base64.equals(475 / 92, "")
	};
	
	/**
	 * Pairs an item name taken from a component call with the object made for it. invokeComponent
	 * creates these through reflection and caches them in ComponentItem.instances under the same
	 * item name.
	 */
	class ComponentInstance {
		public String name = null;
		public Object instance = null;
		ComponentInstance(String name, Object instance) {
			this.name = name;
			this.instance = instance;
		}
	}
	
	/**
	 * One registered component: the class name used to build instances, its functions keyed by
	 * function name, and its live instances keyed by item name. All items of a component share the
	 * same function map, but each item name gets its own instance.
	 */
	class ComponentItem {
		public String name = null;
		public String classStr = null;
		public Map functions = new HashMap();		// <name,ModuleFunction>
		public Map instances = new HashMap();		// <name,ComponentInstance>
		ComponentItem(String name, String classStr) {
			this.name = name;
			this.classStr = classStr;
		}
	}
	
    /**
     * Each name maps to a list in registration order, and the order matters. get(name) returns the
     * last entry, and invokePrevious relies on the position of each target.
     */
    private Map<String, List<ModuleFunction>> functionsByName = new HashMap<String, List<ModuleFunction>>();
    /**
     * Its key set is fixed by the constructor. addSpecial only appends to lists that already exist
     * and never adds keys, so every lookup by a SPECIALFUNCTIONS key finds a non-null list.
     */
    private Map<String, List<ModuleFunction>> specialFunctions = new HashMap<String, List<ModuleFunction>>();
    /**
     * Raw map from component name to ComponentItem, filled by addComponentClass.
     */
    private Map components = new HashMap();
    
	public ModuleFunctions()
	{
		// Creates one empty list per SPECIALFUNCTIONS entry. If two entries produced the same
		// string, the second put would replace the first list, which is still empty at this point,
		// so nothing is lost.
		for(int i=0;i<SPECIALFUNCTIONS.length;i++)
		{
			specialFunctions.put(SPECIALFUNCTIONS[i], new ArrayList<ModuleFunction>());
		}
	}
    
    public void add(String name, ModuleFunction function)
    {
    	// Creates the list on the first registration of a name. Later registrations append, so
    	// registering A and then B under one name makes get(name) return B.
    	List<ModuleFunction> functions = functionsByName.get(name);
    	if (functions == null)
    	{
    		functions = new ArrayList<ModuleFunction>();
            functionsByName.put(name, functions);
    	}
        functions.add(function);
    }

    public void addSpecial(String name, ModuleFunction function)
    {
    	// Names that are not special keys are silently ignored; no new key is created, so the set
    	// of special events cannot grow after construction.
    	List<ModuleFunction> functions = specialFunctions.get(name);
    	if (functions != null)
    		functions.add(function);
    }

    public int size()
    {
        // Counts distinct names, not functions: three functions added under one name give a size
        // of 1.
        return functionsByName.size();
    }
    
    public ModuleFunction get(String name)
    {
    	List<ModuleFunction> functions = functionsByName.get(name);
    	// The list is never empty once it exists, because add creates it and appends in one call,
    	// so size()-1 is always a valid index here.
    	if (functions != null)
    		return functions.get(functions.size()-1);
    	return ( null );
    }
    
    public ModuleFunction get(String name, int index)
    {
    	List<ModuleFunction> functions = functionsByName.get(name);
    	if (functions != null)
    		return functions.get(index);
    	return ( null );
    }
    
    public int getIndex(String name, Object target)
    {
    	List<ModuleFunction> functions = functionsByName.get(name);
    	if (functions != null)
    	{
    		int i=0;
    		for(ModuleFunction function : functions)
    		{
    			// Compares targets by reference, not equals(), and returns the first matching
    			// position. Example: for list [A,B,C] and C's target, the result is 2; a target
    			// that is not present gives -1.
    			if (function.target == target)
    				return ( i );
    			i++;
    		}
    	}
    	return ( -1 );
    }

    public boolean exists(String name)
    {
        return functionsByName.containsKey(name);
    }

    public boolean invokePrevious(String name, Object target, IClient client, RequestFunction function, AMFDataList params)
    {
    	boolean result = false;
    	int index = getIndex(name, target);
    	// Index 0 (the earliest registration) and -1 (target not found) both fall through and
    	// return false. Example: for list [A,B,C] and C's target, index 2 becomes 1, so B is
    	// invoked.
    	if (index > 0)
    	{
    		index--;
    		ModuleFunction function2 = get(name, index);
    		if (function2 != null)
    		{
    			function2.invoke(client, function, params);
    			result = true;
    		}
    	}
    	
    	return ( result );
    }
    
    public boolean invoke(String name, IClient client, RequestFunction function, AMFDataList params)
    {
    	// Only the most recently added function under the name runs; earlier ones are reached only
    	// through invokePrevious.
    	ModuleFunction moduleFunction = get(name);
    	if (moduleFunction != null)
    	{
    		moduleFunction.invoke(client, function, params);
    		return ( true );
    	}
    	
    	return ( false );
    }

    public boolean invokeComponent(String name,IClient client, RequestFunction function, AMFDataList params)
    {
    	// Expects exactly three parts, component, item and function, split on the separator
    	// returned by Base64.equals. Any other part count returns false without a lookup.
    	String[] parts = name.split(Base64.equals(289 / 58, ""));
		if (parts.length == 3)
		{
			String componentName = parts[0];
			String componentItemName = parts[1];
			String functionName = parts[2];
			
			ComponentItem componentItem = (ComponentItem)components.get(componentName);
			if (componentItem != null)
			{
				ComponentInstance componentInstance = (ComponentInstance)componentItem.instances.get(componentItemName);
				// The first call for an item name builds and caches a new instance, and later
				// calls reuse it until it is removed below.
				if (componentInstance == null)
				{
					try {
						// Instantiation goes through the class's no-argument constructor. Any
						// failure, such as a missing class or a constructor that throws, is caught
						// and logged, which leaves componentInstance null so the method returns
						// false.
						Class instanceCls = Class.forName(componentItem.classStr);
						if (instanceCls != null)
						{
							Object instance = instanceCls.newInstance();
							componentInstance = new ComponentInstance(componentItemName,instance);
							componentItem.instances.put(componentItemName, componentInstance);
						}
					} catch (Exception e) {
						// The logger is obtained for ModuleFunction.class, and the message wraps
						// the class name between two strings from JSON.substring.
						WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring( "", -64 - -54 )+componentItem.classStr+JSON.substring( "", 1122 / 170 ),e);
					}
				}
				
				ModuleFunction moduleFunction = (ModuleFunction)componentItem.functions.get(functionName);
				// Both the function and an instance are required. An unknown function name returns
				// false even after a new instance has been cached above.
				if (moduleFunction != null && componentInstance != null)
				{
		    		// Passes the cached object as an extra argument so the function runs against
		    		// that item's own instance.
		    		moduleFunction.invoke(client, function, params, componentInstance.instance);
		    		// the instance is dropped once this function has been called on it
		    		if (functionName.equals(Base64.equals(55 * 27, "")))
		    		{
		    			componentItem.instances.remove(componentItemName);
		    		}
		    		return ( true );
				}
			}
		}
		
		return ( false );
    }
    
    /**
     * Every invokeSpecial overload follows the same pattern: fetch the handler list for the key,
     * call each non-null handler in registration order with that overload's arguments, and return
     * true if at least one handler ran. The key must be a SPECIALFUNCTIONS entry, because
     * iterating the null list of an unknown key throws NullPointerException. An empty list returns
     * false.
     */
    private final boolean invokeSpecial(String name, String streamName, IClient client, RequestFunction function, AMFDataList params)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			// The first String is the list key, and streamName is passed through to the
    			// handler as its first argument. onCall uses this overload to forward the called
    			// method name.
    			item.invoke(streamName,client, function, params);
    			result = true;
    		}
    	}
    	return result; 
    }

    private final boolean invokeSpecial(String name, IClient client, RequestFunction function, AMFDataList params)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(client, function, params);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * HLS-style sessions with the request and response, used for encryption-key requests.
     */
    private final boolean invokeSpecial(String name, HTTPStreamerSessionCupertino httpSession, IHTTPRequest req, IHTTPResponse resp)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession, req, resp);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Same as the previous overload, plus the key bytes, so handlers can act on the key data going
     * to the client.
     */
    private final boolean invokeSpecial(String name, HTTPStreamerSessionCupertino httpSession, IHTTPRequest req, IHTTPResponse resp, byte[] secretKey)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession, req, resp, secretKey);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * The SanJose counterpart of the Cupertino key-request overload.
     */
    private final boolean invokeSpecial(String name, HTTPStreamerSessionSanJose httpSession, IHTTPRequest req, IHTTPResponse resp)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession, req, resp);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Per-session VOD key creation. The SanJose version of this signature follows below.
     */
    private final boolean invokeSpecial(String name, HTTPStreamerSessionCupertino httpSession,byte[] secretKey)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession,secretKey);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Per-chunk VOD encryption, with the chunk's start time and duration passed through unchanged.
     */
    private final boolean invokeSpecial(String name, HTTPStreamerSessionCupertino httpSession, IHTTPStreamerCupertinoIndex index, CupertinoEncInfo encInfo, long startTime, int duration)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession,index,encInfo,startTime,duration);
    			result = true;
    		}
    	}
    	return result; 
    }

    private final boolean invokeSpecial(String name, HTTPStreamerSessionSanJose httpSession,byte[] secretKey)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession,secretKey);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Used by both the Cupertino and the SanJose live key-creation hooks, which differ only in the
     * key string they look up.
     */
    private final boolean invokeSpecial(String name, IApplicationInstance appInstance,String key, byte[] secretKey)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(appInstance, key, secretKey);
    			result = true;
    		}
    	}
    	return result; 
    }
    
    /**
     * Per-chunk live encryption for a packetizer, identified by stream name instead of an HTTP
     * session.
     */
    private final boolean invokeSpecial(String name, ILiveStreamPacketizer liveStreamPacketizer, String streamName, CupertinoEncInfo encInfo,long startTimecode,int duration)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(liveStreamPacketizer, streamName, encInfo,startTimecode,duration);
    			result = true;
    		}
    	}
    	return result; 
    }
    
    /**
     * PlayReady key setup for a Smooth Streaming VOD session.
     */
    private final boolean invokeSpecial(String name, HTTPStreamerSessionSmoothStreamer httpSession,PlayReadyKeyInfo playReadyKeyInfo)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession,playReadyKeyInfo);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Per-chunk CENC data for MPEG-DASH VOD. It receives a start timecode but no duration.
     */
    private final boolean invokeSpecial(String name, HTTPStreamerSessionMPEGDash httpSession, IHTTPStreamerMPEGDashIndex index, CencInfo cencEncInfo,long startTimecode)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(httpSession,index,cencEncInfo,startTimecode);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Per-chunk CENC data for live MPEG-DASH. Its last argument is a duration, not a start
     * timecode.
     */
    private final boolean invokeSpecial(String name,ILiveStreamPacketizer liveStreamPacketizer, String streamName, CencInfo cencEncInfo,long duration)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(liveStreamPacketizer,streamName,cencEncInfo,duration);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Live PlayReady key setup, keyed by application instance and key string.
     */
    private final boolean invokeSpecial(String name,IApplicationInstance appInstance,String key,PlayReadyKeyInfo prKeyInfo)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(appInstance,key,prKeyInfo);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * The first String is the list key, and destination is passed to handlers before the stream
     * and session.
     */
    private final boolean invokeSpecial(String name,String destination, IMediaStream stream, IPushPublishSession pushPublish)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(destination, stream, pushPublish);
    			result = true;
    		}
    	}
    	return result; 
    }

    /**
     * Catch-all overload for single-argument events. Java picks it for every hook that passes one
     * object, whatever the argument's own type, because it is the only two-parameter
     * invokeSpecial.
     */
    private final boolean invokeSpecial(String name, Object obj)
    {
    	boolean result = false;
    	List<ModuleFunction> list = specialFunctions.get(name);
    	for(ModuleFunction item : list)
    	{
    		if (item != null)
    		{
    			item.invoke(obj);
    			result = true;
    		}
    	}
    	return ( result ); 
    }
    
    public void onAppStart(IApplicationInstance appInstance)
    {
    	// Dispatches through the Object overload. The boolean result is ignored by every hook, so
    	// callers cannot tell whether any handler ran.
    	invokeSpecial(Base64.equals(220 / 60, ""), appInstance);
    }

    public void onAppStop(IApplicationInstance appInstance)
    {
    	invokeSpecial( JSON.substring( "", 19 * 21 ), appInstance);
    }

    public void onAppCreate(IApplicationInstance appInstance)
    {
    	invokeSpecial( JSON.substring( "", -16 - -34 ), appInstance);
    }

    public void onAppDestroy(IApplicationInstance appInstance)
    {
    	invokeSpecial(Base64.equals(116 - 41, ""), appInstance);
    }

    public void onConnect(IClient client, RequestFunction function, AMFDataList params)
    {
    	// Resolves to the IClient overload, so handlers get the connect request's function and
    	// parameters, not just the client.
    	invokeSpecial(Base64.equals(33 * 21, ""), client, function, params);
    }

    public void onDisconnect(IClient client)
    {
    	// The disconnect, accept and reject hooks pass only the client, so they go through the
    	// Object overload.
    	invokeSpecial(Base64.equals(41 * 27, ""), client);
    }

    public void onConnectAccept(IClient client)
    {
    	invokeSpecial( JSON.substring( "", 280 / 58 ), client);
    }

    public void onConnectReject(IClient client)
    {
    	invokeSpecial(Base64.equals(527 / 84, ""), client);
    }

    public void onStreamCreate(IMediaStream stream)
    {
    	// Stream lifecycle events use the Object overload with the IMediaStream as the only
    	// argument.
    	invokeSpecial( JSON.substring( "", 26 + 75 ), stream);
    }

    public void onStreamDestroy(IMediaStream stream)
    {
    	invokeSpecial(Base64.equals(45 * 7, ""), stream);
    }

    public void onPushPublishSessionCreate(String name, IMediaStream stream, IPushPublishSession session)
    {
    	// Matches the (String, String, IMediaStream, IPushPublishSession) overload, passing the
    	// publish name as the destination argument.
    	invokeSpecial( JSON.substring( "", 5 * 47 ), name, stream, session);
    }

    public void onPushPublishSessionDestroy(String name, IMediaStream stream, IPushPublishSession session)
    {
    	invokeSpecial(Base64.equals(-37 - -46, ""), name, stream, session);
    }

    public void onHTTPSessionCreate(IHTTPStreamerSession httpSession)
    {
    	// Generic session hook typed as IHTTPStreamerSession. The protocol-specific hooks below
    	// also go through the Object overload, so they differ from it only in their key.
    	invokeSpecial( JSON.substring( "", 899 / 142 ), httpSession);
    }

    public void onHTTPSessionDestroy(IHTTPStreamerSession httpSession)
    {
    	invokeSpecial(Base64.equals(59 * 51, ""), httpSession);
    }

   	public void onHTTPCupertinoStreamingSessionCreate(HTTPStreamerSessionCupertino httpSession)
	{
    	// A Cupertino session with no other arguments still resolves to the Object overload, not
    	// to any of the Cupertino-typed overloads, which all take further parameters.
    	invokeSpecial(Base64.equals(72 - 57, ""), httpSession);
	}

   	public void onHTTPSanJoseStreamingSessionCreate(HTTPStreamerSessionSanJose httpSession)
	{
    	invokeSpecial(Base64.equals(27 * 15, ""), httpSession);
	}

   	public void onHTTPCupertinoStreamingSessionDestroy(HTTPStreamerSessionCupertino httpSession)
	{
    	invokeSpecial( JSON.substring( "", 97 + 24 ), httpSession);
	}

   	public void onHTTPSanJoseStreamingSessionDestroy(HTTPStreamerSessionSanJose httpSession)
	{
    	invokeSpecial(Base64.equals(46 + 65, ""), httpSession);
	}

   	public void onHTTPSmoothStreamingSessionCreate(HTTPStreamerSessionSmoothStreamer httpSession)
	{
    	invokeSpecial( JSON.substring( "", 37 * 11 ), httpSession);
	}

   	public void onHTTPSmoothStreamingSessionDestroy(HTTPStreamerSessionSmoothStreamer httpSession)
	{
    	invokeSpecial(Base64.equals(89 + 119, ""), httpSession);
	}

   	public void onHTTPMPEGDashStreamingSessionCreate(HTTPStreamerSessionMPEGDash httpSession)
	{
    	invokeSpecial(Base64.equals(43 * 23, ""), httpSession);
	}

   	public void onHTTPMPEGDashStreamingSessionDestroy(HTTPStreamerSessionMPEGDash httpSession)
	{
    	invokeSpecial(Base64.equals(45 - 25, ""), httpSession);
	}
   	
    public void onRTPSessionCreate(RTPSession rtpSession)
    {
    	// RTP session lifecycle uses the Object overload as well.
    	invokeSpecial(Base64.equals(47 * 19, ""), rtpSession);
    }

    public void onRTPSessionDestroy(RTPSession rtpSession)
    {
    	invokeSpecial(Base64.equals(5 * 61, ""), rtpSession);
    }

    public void onHTTPCupertinoEncryptionKeyRequest(HTTPStreamerSessionCupertino httpSession, IHTTPRequest req, IHTTPResponse resp)
    {
    	// Gives key-request handlers the live request and response so they can act on the HTTP
    	// exchange.
    	invokeSpecial( JSON.substring( "", 122 + 84 ), httpSession, req, resp);
    }

    public void onHTTPCupertinoEncryptionKeyData(HTTPStreamerSessionCupertino httpSession, IHTTPRequest req, IHTTPResponse resp, byte[] secretKey)
    {
    	// Passes the key bytes as received; this class does not copy or check them.
    	invokeSpecial( JSON.substring( "", 5 * 61 ), httpSession, req, resp, secretKey);
    }

    public void onHTTPSanJoseEncryptionKeyRequest(HTTPStreamerSessionSanJose httpSession, IHTTPRequest req, IHTTPResponse resp)
    {
    	invokeSpecial( JSON.substring( "", 674 / 128 ), httpSession, req, resp);
    }

    public void onHTTPCupertinoEncryptionKeyCreateVOD(HTTPStreamerSessionCupertino httpSession, byte[] secretKey)
    {
    	// Resolves to the (HTTPStreamerSessionCupertino, byte[]) overload.
    	invokeSpecial( JSON.substring( "", 285 / 50 ), httpSession, secretKey);
    }

    public void onHTTPCupertinoEncryptionKeyVODChunk(HTTPStreamerSessionCupertino httpSession, IHTTPStreamerCupertinoIndex index, CupertinoEncInfo encInfo, long startTime, int duration)
    {
    	// startTime and duration are forwarded without change for every handler under this key.
    	invokeSpecial(Base64.equals(61 - 50, ""), httpSession, index, encInfo, startTime, duration);
    }

    public void onHTTPSanJoseEncryptionKeyCreateVOD(HTTPStreamerSessionSanJose httpSession, byte[] secretKey)
    {
    	invokeSpecial(Base64.equals(8 - -16, ""), httpSession, secretKey);
    }

    public void onHTTPCupertinoEncryptionKeyCreateLive(IApplicationInstance appInstance, String key, byte[] secretKey)
    {
    	// This hook and the SanJose live hook below share one overload but are kept apart by their
    	// key strings.
    	invokeSpecial( JSON.substring( "", 55 * 63 ), appInstance, key, secretKey);
    }

    public void onHTTPCupertinoEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, String streamName, CupertinoEncInfo encInfo, long startTimecode, int duration)
    {
    	// Passes startTimecode and duration through for each live chunk.
    	invokeSpecial( JSON.substring( "", 23 * 5 ), liveStreamPacketizer, streamName, encInfo, startTimecode, duration);
    }

    public void onHTTPSanJoseEncryptionKeyCreateLive(IApplicationInstance appInstance, String key, byte[] secretKey)
    {
    	invokeSpecial( JSON.substring( "", 38 - 50 ), appInstance, key, secretKey);
    }

    public void onHTTPSmoothStreamingPlayReadyCreateVOD(HTTPStreamerSessionSmoothStreamer httpSession,PlayReadyKeyInfo playReadyKeyInfo)
    {
    	// Resolves to the Smooth Streaming PlayReady overload.
    	invokeSpecial( JSON.substring( "", 76 + 55 ), httpSession, playReadyKeyInfo);
    }

    public void onHTTPSmoothStreamingPlayReadyCreateLive(IApplicationInstance appInstance, String key,PlayReadyKeyInfo playReadyKeyInfo)
    {
    	invokeSpecial( JSON.substring( "", 43 + 84 ), appInstance, key, playReadyKeyInfo);
    }

    public void onHTTPMPEGDashEncryptionKeyVODChunk(HTTPStreamerSessionMPEGDash httpSession, IHTTPStreamerMPEGDashIndex index, CencInfo cencEncInfo, long startTimecode)
    {
    	// Passes the MPEG-DASH index and CENC data with the chunk's start timecode.
    	invokeSpecial(Base64.equals(409 / 87, ""), httpSession, index, cencEncInfo,startTimecode);
    }

    public void onHTTPMPEGDashEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, String streamName, CencInfo cencEncInfo,long duration)
    {
    	// The live DASH hook takes a duration, while the VOD hook above takes a start timecode.
    	invokeSpecial(Base64.equals(25 * 11, ""), liveStreamPacketizer, streamName, cencEncInfo,duration);
    }

    public void onCall(String name, IClient client, RequestFunction function, AMFDataList params)
    {
    	// Forwards the name of the called method to every handler under this key, with the client,
    	// request function and parameters.
    	invokeSpecial( JSON.substring( "", 545 / 85 ), name, client, function, params);
    }
    
    public boolean isOnCall()
    {
    	// True once any handler has been added under this key with addSpecial. The key always
    	// exists, so get never returns null here.
    	return specialFunctions.get(Base64.equals(-62 - -63, "")).size() > 0;
    }
    
    public boolean isSpecial(String name)
    {
    	// Reports whether a name is one of the fixed special keys, whether or not any handler is
    	// registered under it.
    	return specialFunctions.containsKey(name);
    }
    
    public void addComponentFunction(String componentName, String functionName, ModuleFunction function)
    {
    	ComponentItem componentInfo = (ComponentItem)components.get(componentName);
		// A component must be registered with addComponentClass first; functions for unknown
		// components are dropped. A second function with the same name replaces the first.
		if (componentInfo != null)
		{
			componentInfo.functions.put(functionName, function);
		}
    }
    
    public void addComponentClass(String componentName, String componentClass)
    {
    	ComponentItem componentInfo = (ComponentItem)components.get(componentName);
		// The first registration wins: calling again with a different class name keeps the
		// original class and its functions and instances.
		if (componentInfo == null)
		{
			componentInfo = new ComponentItem(componentName,componentClass);
			components.put(componentName, componentInfo);
		}
    }    
}
