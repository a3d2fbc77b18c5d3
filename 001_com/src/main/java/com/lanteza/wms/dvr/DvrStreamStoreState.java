/*
 * Holds five store flags (recording, recording paused, live, can record, can play) and converts
 * them to bytes and back. The layout is a version byte of 1 followed by one byte per flag in that
 * fixed order, six bytes in all. deserialize builds a new instance from such bytes.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

/**
 * The recording and playing state of a stream store, as sent to repeaters.
 */
public class DvrStreamStoreState
{
	private static final Class<DvrStreamStoreState> logClass = DvrStreamStoreState.class;

	private boolean isRecording = false;
	private boolean isRecordingPaused = false;
	private boolean isLive = false;
	private boolean canRecord = false;
	private boolean canPlay = false;

	public DvrStreamStoreState(boolean isRecording, boolean isRecordingPaused, boolean isLive, boolean canRecord, boolean canPlay)
	{
		this.isRecording = isRecording;
		this.isRecordingPaused = isRecordingPaused;
		this.isLive = isLive;
		this.canRecord = canRecord;
		this.canPlay = canPlay;
	}

	public boolean isRecording()
	{
		return isRecording;
	}

	public boolean isRecordingPaused()
	{
		return isRecordingPaused;
	}

	public boolean isLive()
	{
		return isLive;
	}

	public boolean canRecord()
	{
		return canRecord;
	}

	public boolean canPlay()
	{
		return canPlay;
	}

	public byte[] serialize()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			DataOutputStream out = new DataOutputStream(baos);
			out.writeByte(1); // version
			out.writeBoolean(isRecording);
			out.writeBoolean(isRecordingPaused);
			out.writeBoolean(isLive);
			out.writeBoolean(canRecord);
			out.writeBoolean(canPlay);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("DvrStreamStoreState.serialize: ", e);
		}
		return baos.toByteArray();
	}

	public static DvrStreamStoreState deserialize(byte[] data)
	{
		try
		{
			ByteBuffer bb = ByteBuffer.wrap(data);
			// The version byte is skipped without a check, so bytes of any version are read with
			// this layout.
			bb.get(); // version
			// Java evaluates constructor arguments left to right, so the five get() calls read the
			// flags in the order serialize wrote them. Any non-zero byte reads as true.
			return new DvrStreamStoreState(bb.get() != 0, bb.get() != 0, bb.get() != 0, bb.get() != 0, bb.get() != 0);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("DvrStreamStoreState.deserialize: ", e);
		}
		// Null is returned when the bytes can't be read, such as null data or fewer than six
		// bytes, where ByteBuffer.get throws. Callers must check for null.
		return null;
	}

	@Override
	public String toString()
	{
		return String.format("DvrStreamStoreState{isRecording:%b, isRecordingPaused:%b, isLive:%b, canRecord:%b, canPlay:%b}", isRecording, isRecordingPaused, isLive, canRecord, canPlay);
	}
}
