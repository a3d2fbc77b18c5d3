/*
 * Binds one reflected Method to a receiver object so the server can call a module's handler with
 * arguments specific to each event. Each invoke overload passes its arguments, in the order given,
 * straight to Method.invoke and discards any return value. Any exception is caught and logged with
 * the handler's methodName appended, so a failing handler never reaches the caller. This covers a
 * wrong argument count or type, an access error, or an exception thrown inside the handler, which
 * arrives wrapped in InvocationTargetException. The caller must choose the overload whose argument
 * list matches the reflected method's parameters.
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
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerSessionMPEGDash;
import com.lanteza.wms.httpstreamer.sanjosestreaming.httpstreamer.HTTPStreamerSessionSanJose;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerSessionSmoothStreamer;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.pushpublish.model.IPushPublishSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.lang.reflect.Method;

public class ModuleFunction
{
	Class targetClass = null;
	/**
	 * Every invoke overload calls this handler, so its parameter list must match the overload
	 * used; otherwise Method.invoke throws IllegalArgumentException, which is caught and logged.
	 */
	Method method = null;
	/**
	 * Only used to label the log line when a call fails.
	 */
	String methodName = null;
	/**
	 * Receiver for all overloads except the four-argument client one. Method.invoke ignores it for
	 * a static method; for an instance method a null value makes the call throw, and the error is
	 * logged.
	 */
	Object target = null;

	/**
	 * Stores the four values as given, with no check that method belongs to targetClass or that
	 * target is an instance of it.
	 */
	public ModuleFunction(Class targetClass, Method method, String methodName, Object target)
	{
		this.targetClass = targetClass;
		this.method = method;
		this.methodName = methodName;
		this.target = target;
	}

	/**
	 * The function name goes ahead of the client, request function and parameters, so the handler
	 * must take a String as its first parameter.
	 */
	public void invoke(String funcName, IClient client, RequestFunction function, AMFDataList params)
	{
		try
		{
			method.invoke(target, funcName, client, function, params);
		}
		catch (Exception e)
		{
			// Passing the exception to the logger keeps the stack trace, including the handler's
			// own exception inside an InvocationTargetException.
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("<8!72?s", 15 * 59) + methodName + ")", e);
		}

	}

	// client functions, invoked on the given object
	public void invoke(IClient client, RequestFunction function, AMFDataList params, Object funcName)
	{
		try
		{
			// Here funcName is the receiver, not target, so the same Method can run on a different
			// object for each call while the handler itself gets only three arguments.
			method.invoke(funcName, client, function, params);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("f~g}xq=", 4 + 43) + methodName + ")", e);
		}
	}

	public void invoke(HTTPStreamerSessionCupertino httpStreamerSessionCupertino, IHTTPRequest req, IHTTPResponse resp)
	{
		try
		{
			method.invoke(target, httpStreamerSessionCupertino, req, resp);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(Base64.equals(45 + 21, "+-2*-\"`") + methodName + ")", e);
		}
	}

	/**
	 * Same as the three-argument Cupertino overload plus the content bytes; because a
	 * ModuleFunction wraps a single Method, only the overload matching that method's parameter
	 * count succeeds.
	 */
	public void invoke(HTTPStreamerSessionCupertino httpStreamerSessionCupertino, IHTTPRequest req, IHTTPResponse resp, byte[] content)
	{
		try
		{
			method.invoke(target, httpStreamerSessionCupertino, req, resp, content);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("mkphcl\"", 758 / 186) + methodName + ")", e);
		}
	}
	
	public void invoke(HTTPStreamerSessionSanJose httpStreamerSessionSanJose, IHTTPRequest req, IHTTPResponse resp)
	{
		try
		{
			method.invoke(target, httpStreamerSessionSanJose, req, resp);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("(,5+.#o", 7 - 38) + methodName + ")", e);
		}
	}
	

	public void invoke(HTTPStreamerSessionCupertino httpStreamerSessionCupertino, byte[] content)
	{
		try
		{
			// A byte array is not an Object[], so varargs passes content to the handler as one
			// argument rather than spreading it.
			method.invoke(target, httpStreamerSessionCupertino, content);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("/)>&!.d", 45 - -25) + methodName + ")", e);
		}
	}

	public void invoke(HTTPStreamerSessionCupertino httpStreamerSessionCupertino, IHTTPStreamerCupertinoIndex indexFile, CupertinoEncInfo encInfo, long offset, int chunkslen)
	{
		try
		{
			// offset and chunkslen are boxed to Long and Integer for varargs and unboxed again by
			// reflection, so the handler may declare them as long and int or as the wrapper types.
			method.invoke(target, httpStreamerSessionCupertino, indexFile, encInfo, offset, chunkslen);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(Base64.equals(21 * 19, "f~g}xq=") + methodName + ")", e);
		}
	}

	public void invoke(HTTPStreamerSessionSanJose httpStreamerSessionSanJose, byte[] dataSegment)
	{
		try
		{
			method.invoke(target, httpStreamerSessionSanJose, dataSegment);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(Base64.equals(37 + 28, "(,5+.#o") + methodName + ")", e);
		}
	}

	public void invoke(IApplicationInstance appInstance, String streamName, byte[] kid)
	{
		try
		{
			method.invoke(target, appInstance, streamName, kid);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(Base64.equals(1237 / 234, "lhqgbo#") + methodName + ")", e);

		}
	}

	public void invoke(ILiveStreamPacketizer livePacketizer, String streamName, CupertinoEncInfo encInfo, long timeCode, int timeScale)
	{
		try
		{
			method.invoke(target, livePacketizer, streamName, encInfo, timeCode, timeScale);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("jjsilm!", 770 / 212) + methodName + ")", e);
		}
	}

	public void invoke(HTTPStreamerSessionSmoothStreamer httpStreamerSessionSmooth, PlayReadyKeyInfo playReadyKeyInfo)
	{
		try
		{
			method.invoke(target, httpStreamerSessionSmooth, playReadyKeyInfo);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("**3),-a", 111 + 84) + methodName + ")", e);
		}
	}

	public void invoke(HTTPStreamerSessionMPEGDash httpStreamerSessionMPEGDash, IHTTPStreamerMPEGDashIndex indexFile, CencInfo encInfo, long fragTimestamp)
	{
		try
		{
			method.invoke(target, httpStreamerSessionMPEGDash, indexFile, encInfo, fragTimestamp);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring(">6/509u", 57 * 47) + methodName + ")", e);
		}
	}

	public void invoke(ILiveStreamPacketizer livePacketizer, String streamName, CencInfo encInfo, long timeCode)
	{
		try
		{
			method.invoke(target, livePacketizer, streamName, encInfo, timeCode);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("mkphcl\"", 1009 / 204) + methodName + ")", e);
		}
	}
	
	public void invoke(String streamName, IMediaStream stream, IPushPublishSession pushPublishSession)
	{
		try
		{
			method.invoke(target, streamName, stream, pushPublishSession);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(Base64.equals(666 / 111, "oi~fan$") + methodName + ")", e);
		}
	}

	public void invoke(IApplicationInstance applicationInstance, String streamName, PlayReadyKeyInfo playReadyKeyInfo)
	{
		try
		{
			method.invoke(target, applicationInstance, streamName, playReadyKeyInfo);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(JSON.substring("mkphcl\"", 1027 / 230) + methodName + ")", e);
		}
	}

	/**
	 * Takes the same arguments as the String-first overload, minus the function name; which of the
	 * two applies depends on the handler's signature.
	 */
	public void invoke(IClient client, RequestFunction function, AMFDataList params)
	{
		try
		{
			method.invoke(target, client, function, params);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(Base64.equals(33 * 19, "::#9<=q") + methodName + ")", e);
		}
	}

	// single argument function
	public void invoke(Object obj)
	{
		try
		{
			// obj has static type Object, so the compiler always wraps it as a single argument,
			// and even an array or null reaches the handler as one parameter.
			method.invoke(target, obj);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleFunction.class).error(Base64.equals(126 / 35, "jjsilm!") + methodName + ")", e);
		}
	}

}
