/*
 * Maps a stream to a file under its application instance's stream storage path, adding the
 * extension when the name does not already end with it. The write variant also creates missing
 * parent directories.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.application.IApplicationInstance;

import java.io.File;

public class MediaStreamFileMapperBase implements IMediaStreamFileMapper
{
	public File streamToFileForRead(IMediaStream stream)
	{
		return streamToFileForRead(stream, stream.getName(), stream.getExt(), stream.getQueryStr());
	}

	public File streamToFileForRead(IMediaStream stream, String name, String ext, String query)
	{
		return streamToFile(stream, name, ext);
	}

	public File streamToFileForWrite(IMediaStream stream)
	{
		return streamToFileForWrite(stream, stream.getName(), stream.getExt(), stream.getQueryStr());
	}

	public File streamToFileForWrite(IMediaStream stream, String name, String ext, String query)
	{
		File file = streamToFile(stream, name, ext);
		File parentDir = file.getParentFile();
		// A bare file name has no parent, so nothing is created for it.
		if (parentDir != null && !parentDir.exists())
			parentDir.mkdirs();
		return file;
	}

	protected File streamToFile(IMediaStream stream, String name, String ext)
	{
		String storagePath = null;
		MediaStreamMap streams = stream == null ? null : stream.getStreams();
		IApplicationInstance appInstance = streams == null ? null : streams.getAppInstance();
		if (appInstance != null)
			storagePath = appInstance.getStreamStoragePath();

		String fileName = name == null ? "" : name;
		// The extension check ignores case. With ext "mp4", "clip.MP4" stays as it is, while
		// "clip" becomes "clip.mp4". A null name becomes "" and so becomes ".mp4".
		if (ext != null && ext.length() > 0 && !fileName.toLowerCase().endsWith("." + ext.toLowerCase()))
			fileName += "." + ext;

		// With no stream, stream map, application instance or storage path, the file is relative
		// to the working directory.
		return storagePath == null ? new File(fileName) : new File(storagePath, fileName);
	}
}
