/*
 * Keeps a two-level map of recorders, first by the application instance's context string and then
 * by stream name, plus one stream listener per context string. startRecording registers the
 * listener, swaps out and stops any earlier recorder for the name, creates the new one and starts
 * it at once if the stream already exists; otherwise the listener's publish handler starts it
 * later. Each map is guarded by its own monitor, and callers get copies rather than the live maps.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamActionNotify;
import com.lanteza.wms.stream.IMediaStreamNotify;
import com.lanteza.wms.vhost.IVHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The stream recorders of a virtual host, by application instance and stream name. A recorder whose stream is not
 * published yet starts when it is; a stream published again is switched to.
 */
public class LiveStreamRecordManager implements ILiveStreamRecordManager
{
	private IVHost vhost = null;
	/**
	 * Inner maps are created on first use and are not removed when emptied.
	 */
	private Map<String, Map<String, IStreamRecorder>> recorders = new HashMap<String, Map<String, IStreamRecorder>>();
	/**
	 * A listener is replaced when a different application instance object has the same context
	 * string.
	 */
	private Map<String, StreamListener> streamListeners = new HashMap<String, StreamListener>();

	class StreamListener implements IMediaStreamNotify, IMediaStreamActionNotify
	{
		private IApplicationInstance appInstance = null;
		/**
		 * Identity set, so each stream object gets at most one client listener, whatever its
		 * equals method does.
		 */
		private Set<IMediaStream> streams = Collections.newSetFromMap(new IdentityHashMap<IMediaStream, Boolean>());

		StreamListener(IApplicationInstance appInstance)
		{
			this.appInstance = appInstance;
		}

		final void listenTo(IMediaStream stream)
		{
			// Only the set change is locked; the client listener is added outside the lock, and
			// only for a stream new to the set.
			synchronized (streams)
			{
				if (!streams.add(stream))
					return;
			}
			stream.addClientListener(this);
		}

		@Override
		public void onMediaStreamCreate(IMediaStream stream)
		{
			// Every stream created in the application is watched, not only recorded ones, so a
			// later publish under a recorded name is seen.
			listenTo(stream);
		}

		@Override
		public void onMediaStreamDestroy(IMediaStream stream)
		{
			// Only streams this listener attached are detached; a second destroy for the same
			// stream returns early.
			synchronized (streams)
			{
				if (!streams.remove(stream))
					return;
			}
			stream.removeClientListener(this);
		}

		@Override
		public void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
		{
			// Looks the recorder up by the published name; names without a recorder are ignored.
			IStreamRecorder recorder = getRecorder(appInstance, streamName);
			if (recorder == null)
				return;
			try
			{
				// No stream yet means the recorder has been waiting since startRecording;
				// otherwise a new stream for the same name takes over through switchRecorder.
				if (recorder.getStream() == null)
				{
					recorder.setStream(stream);
					recorder.startRecorder();
				}
				else
					recorder.switchRecorder(stream);
			}
			catch (Exception e)
			{
				// Errors are logged and swallowed, so they do not reach the code that published
				// the stream.
				WMSLoggerFactory.getLogger(LiveStreamRecordManager.class).error("onPublish: " + appInstance.getContextStr() + "/" + streamName, e);
			}
		}

		@Override
		public void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
		{
		}

		@Override
		public void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset)
		{
		}

		@Override
		public void onPause(IMediaStream stream, boolean isPause, double location)
		{
		}

		@Override
		public void onSeek(IMediaStream stream, double location)
		{
		}

		@Override
		public void onStop(IMediaStream stream)
		{
		}
	}

	@Override
	public void init(IVHost vhost)
	{
		this.vhost = vhost;
	}

	private StreamListener getStreamListener(IApplicationInstance appInstance)
	{
		synchronized (streamListeners)
		{
			StreamListener listener = streamListeners.get(appInstance.getContextStr());
			// Identity check: a new application instance object that reuses a context string gets
			// its own listener, registered on it once.
			if (listener == null || listener.appInstance != appInstance)
			{
				listener = new StreamListener(appInstance);
				streamListeners.put(appInstance.getContextStr(), listener);
				appInstance.addMediaStreamListener(listener);
			}
			return listener;
		}
	}

	private IStreamRecorder putRecorder(IApplicationInstance appInstance, String streamName, IStreamRecorder recorder)
	{
		synchronized (recorders)
		{
			Map<String, IStreamRecorder> appRecorders = recorders.get(appInstance.getContextStr());
			if (appRecorders == null)
			{
				appRecorders = new HashMap<String, IStreamRecorder>();
				recorders.put(appInstance.getContextStr(), appRecorders);
			}
			// A null recorder removes the entry; both branches return the previous recorder or
			// null. A removal still creates an empty inner map for an unseen context.
			return recorder == null ? appRecorders.remove(streamName) : appRecorders.put(streamName, recorder);
		}
	}

	@Override
	public void startRecording(IApplicationInstance appInstance, String streamName, StreamRecorderParameters params)
	{
		// The listener is set up first, so a stream created or published from here on is seen.
		StreamListener listener = getStreamListener(appInstance);
		StreamRecorder recorder = new StreamRecorder(appInstance, streamName, params);
		// The old recorder is swapped out under the lock before it is stopped, so lookups after
		// the swap find only the new one.
		IStreamRecorder oldRecorder = putRecorder(appInstance, streamName, recorder);
		if (oldRecorder != null)
			oldRecorder.stopRecorder();

		// createRecorder runs whether or not the stream exists yet.
		recorder.createRecorder();
		IMediaStream stream = appInstance.getStreams().getStream(streamName);
		if (stream != null)
		{
			// The stream may exist from before the listener was registered, so it is attached
			// here; listenTo ignores it if it is already attached.
			listener.listenTo(stream);
			recorder.setStream(stream);
			recorder.startRecorder();
		}
		// vhost comes from init, which has to run before this.
		WMSLoggerFactory.getLogger(LiveStreamRecordManager.class).info("startRecording: " + vhost.getName() + "/" + appInstance.getContextStr() + "/" + streamName + (stream == null ? " (waiting for publish)" : ""));
	}

	@Override
	public void stopRecording(IApplicationInstance appInstance, String streamName)
	{
		// The recorder is removed first, then stopped; an unknown name does nothing, and the
		// stream listener stays registered.
		IStreamRecorder recorder = putRecorder(appInstance, streamName, null);
		if (recorder != null)
			recorder.stopRecorder();
	}

	@Override
	public void splitRecording(IApplicationInstance appInstance, String streamName)
	{
		// Does nothing when no recorder exists for the name.
		IStreamRecorder recorder = getRecorder(appInstance, streamName);
		if (recorder != null)
			recorder.splitRecorder();
	}

	@Override
	public IStreamRecorder getRecorder(IApplicationInstance appInstance, String streamName)
	{
		synchronized (recorders)
		{
			Map<String, IStreamRecorder> appRecorders = recorders.get(appInstance.getContextStr());
			return appRecorders == null ? null : appRecorders.get(streamName);
		}
	}

	@Override
	public Map<String, IStreamRecorder> getRecordersMap(IApplicationInstance appInstance)
	{
		synchronized (recorders)
		{
			Map<String, IStreamRecorder> appRecorders = recorders.get(appInstance.getContextStr());
			// Returns a copy, empty when the context has no recorders; changes to it do not reach
			// the manager.
			return appRecorders == null ? new HashMap<String, IStreamRecorder>() : new HashMap<String, IStreamRecorder>(appRecorders);
		}
	}
}
