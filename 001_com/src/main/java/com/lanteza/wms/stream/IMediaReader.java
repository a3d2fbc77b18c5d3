/*
 * Contract for a reader of stored media. The reader is configured with its MediaReaderItem and
 * properties, initialised with an application instance, stream, extension, base path and name,
 * opened, and then asked for metadata, seeks, positions and packets. Packets are written either to
 * an output stream with AMF header objects or into a list of AMFPacket. The write methods share
 * the cursor, write-control, results, counter array and fast-play arguments. MediaReaderFactory
 * sets the item before the properties right after creating a reader.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public interface IMediaReader
{
	/**
	 * MediaReaderFactory passes a new properties object built from the item's properties and then,
	 * if there is one, the application instance's reader properties.
	 */
	public void setProperties(WMSProperties properties);
	public void setMediaReaderItem(MediaReaderItem mediaReaderItem);
	public void init(IApplicationInstance appInstance, IMediaStream stream, String mediaExtension, String basePath, String mediaName);
	public void open(String basePath, String mediaName);
	public boolean isOpen();
	public void close();
	public List<ByteBuffer> getMetadata();
	public void rewind();
	public PlaylistSeekResult seek(long timecode, int seekMode);
	public IMediaReaderStreamPosition getStreamPosition();
	public void setStreamPosition(IMediaReaderStreamPosition streamPosition);
	public void startPlayback();
	public int writeGeneratedKeyFrame(IMediaStream stream, OutputStream outStream, AMFObj amfObjAudio, AMFObj amfObjVideo, AMFObj amfObjData, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, FastPlaySettings fastPlaySettings, boolean forceZeroTC);
	public int writePackets(IMediaStream stream, OutputStream outStream, AMFObj amfObjAudio, AMFObj amfObjVideo, AMFObj amfObjData, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, FastPlaySettings fastPlaySettings, boolean forceZeroTC);
	/**
	 * List form of writePackets: it takes no stream, output stream or header objects, and no
	 * forceZeroTC flag.
	 */
	public int writePackets(List<AMFPacket> packets, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, FastPlaySettings fastPlaySettings);
	public int sendZeroLengthPacket(int type, int timecode, boolean sendAbsTC, IMediaStream stream, OutputStream outStream, AMFObj amfObj, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, boolean forceZeroTC);
	public long getDuration();
	public long getLength();
	public String getPath();
	public String getMediaExtension();
}
