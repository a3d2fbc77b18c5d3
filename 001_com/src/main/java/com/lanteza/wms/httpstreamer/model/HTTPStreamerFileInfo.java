package com.lanteza.wms.httpstreamer.model;

public class HTTPStreamerFileInfo
{
	private String fileName = null;
	private long fileSize = 0;
	private double fileLength = 0;

	/**
	 * @param fileName name of the media file
	 * @param fileSize size in bytes
	 * @param fileLength duration in seconds
	 */
	public HTTPStreamerFileInfo(String fileName, long fileSize, double fileLength)
	{
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileLength = fileLength;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFileExt()
	{
		if (fileName == null)
			return null;
		int dotPos = fileName.lastIndexOf('.');
		// Both slash kinds count: "media/clip.mp4" gives "mp4", while "dir.v2/clip" gives "" since
		// its dot comes before the last slash. A null name gives null.
		int slashPos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return dotPos > slashPos ? fileName.substring(dotPos + 1) : "";
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public double getFileLength()
	{
		return fileLength;
	}
}
