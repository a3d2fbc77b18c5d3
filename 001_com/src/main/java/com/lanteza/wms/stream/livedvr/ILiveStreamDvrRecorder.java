/*
 * Contract of a recorder that takes the packets of one live stream into a DVR stream manager. It
 * is initialized with the stream name, the recorder name, the application instance and its
 * configured definition, then fed packets through handlePacket; startRecording returns the manager
 * it records into, and getDvrManager returns it later. Flags choose which of audio, video and data
 * are recorded and whether recording starts on startup. Stop, pause and resume report through a
 * boolean whether they took effect, and isRecording and isRecordingPaused give the current state.
 */
package com.lanteza.wms.stream.livedvr;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.stream.IMediaStream;

public interface ILiveStreamDvrRecorder
{
	public void init(String streamName, String recorderName, IApplicationInstance appInstance, DvrRecorderItem dvrRecorderItem);
	public IDvrStreamManager startRecording();
	public IMediaStream getAndSetStartStream(IMediaStream stream);
	public void handlePacket(IMediaStream stream, AMFPacket amfPacket);
	public IMediaStream getStream();
	public void startStream(IMediaStream stream);
	public void resetStream(IMediaStream stream);
	public IDvrStreamManager getDvrManager();
	public IApplicationInstance getAppInstance();
	public WMSProperties getProperties();
	public void shutdown();
	public boolean isActive();
	public void touch(long now);
	public int getDvrRecorderId();
	public void setDvrRecorderId(int id);
	public boolean canRecordAudio();
	public void setRecordAudio(boolean canRecordAudio);
	public boolean canRecordVideo();
	public void setRecordVideo(boolean canRecordVideo);
	public boolean canRecordData();
	public void setRecordData(boolean canRecordData);
	public boolean shouldStartRecordingOnStartup();
	public void setStartRecordingOnStartup(boolean shouldStartRecordingOnStartup);
	public void setRecordingName(String recordingName);
	public String getRecordingName();
	public boolean isRecording();
	public boolean isRecordingPaused();
	public boolean stopRecording();
	public boolean pauseRecording();
	public boolean resumeRecording();
	public LicenseHolder getLicenseHolder();
}
