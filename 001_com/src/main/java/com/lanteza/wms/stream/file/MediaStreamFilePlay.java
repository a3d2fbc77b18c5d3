/*
 * Drives file-based playback for a stream through a Playlist and a PlaylistPlayer that init
 * creates together, passing seek, pause, play, reset, buffer time and length/size queries on to
 * the player. setName builds a PlaylistNode for each requested name and checks that name plus
 * extension stays inside the application's stream storage path. It then turns that path into a
 * file URL and appends the node; reset modes 1 and 3 first reset playback and empty the list.
 * Before init, and after shutdown nulls both fields, the forwarding methods do nothing or return
 * zero. The throttled flag is only stored and returned here.
 */
package com.lanteza.wms.stream.file;

import com.lanteza.util.JSON;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamPlay;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public class MediaStreamFilePlay extends MediaStreamPlay
{
	/**
	 * The same list is handed to playlistPlayer in init, so nodes appended by setName become
	 * visible to the player.
	 */
	private Playlist mediaPlaylist = null;
	private PlaylistPlayer playlistPlayer = null;
	private boolean throttled = true;

	public Playlist getPlaylist()
	{
		return mediaPlaylist;
	}
	

	@Override
	public void init(IMediaStream stream, MediaStreamMap map) {
		super.init(stream, map);
		mediaPlaylist = new Playlist();
		playlistPlayer = new PlaylistPlayer(mediaPlaylist, stream);
	}

	public void switchName(String name, String streamExt, String parameters, String filePath, double playStart, double playLen, int playReset)
	{
		if (playlistPlayer != null)
			playlistPlayer.switchName(name, streamExt, parameters, filePath, playStart, playLen, playReset);
	}
	
	public void stopName(String name, String streamExt, String parameters, String filePath, double playStart, double playLen, int playReset)
	{
	}

	public void setName(String name, String altName, String streamExt, String parameters, double playStart, double playLen, int playReset)
	{
		if (mediaPlaylist == null)
			return;
		try
		{
			
			// Modes 1 and 3 replace the list: the player is reset with startPlaying true before
			// clearing, so the node added below becomes the first entry.
			if (playReset == 1 || playReset == 3)
			{
				// Flush everything 
				reset(true);
				mediaPlaylist.clear();
			}
	
			// Add new item
			PlaylistNode newNode = new PlaylistNode();
			newNode.setName(name);
			newNode.setPlayStart(playStart);
			newNode.setPlayLen(playLen);
			newNode.setPlayReset(playReset);
			newNode.setStreamExt(streamExt);
			newNode.setQueryStr(parameters);
			
			// A null storage path is checked as the empty string, which getAbsoluteFile resolves
			// against the process working directory.
			String storagePath = parent.getStreams().getAppInstance().getStreamStoragePath();
			// Rejects a name that canonicalizes outside the storage folder, such as one starting
			// with ../; the exception lands in the catch below, so no node is added.
			if (!isInsideFolder(new File(storagePath == null ? "" : storagePath), new File(new File(storagePath == null ? "" : storagePath), name + "." + newNode.getStreamExt())))
				throw new IllegalArgumentException("Stream name resolves outside storage path: " + name);

			String prefix = URLUtils.pathToFileURL(storagePath);
			// For example, name clip with extension mp4 gives the storage folder's file URL
			// followed by /clip.mp4.
			String newURLPath = prefix + "/" + name + "." + newNode.getStreamExt();
						
			URL newURL = new URL(newURLPath);
			newNode.setURL(newURL);
			
			// playStart runs only when the list is empty, whether new or just cleared, and before
			// the node is added.
			if(mediaPlaylist.size() == 0)
				playlistPlayer.playStart();
			
			mediaPlaylist.add(newNode);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamFilePlay.class).error(JSON.substring("", 33 * 31), e);
		}
	}

	/**
	 * Compares canonical absolute paths, so .. segments and symbolic links are resolved before the
	 * prefix test. The added separator stops base /data/media from matching /data/media2/x, since
	 * /data/media2/x does not start with /data/media/. Throws IOException if a path cannot be
	 * canonicalized.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getAbsoluteFile().getCanonicalPath();
		String targetPath = target.getAbsoluteFile().getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return targetPath.startsWith(basePath);
	}

	public void seek(int location)
	{
		if (playlistPlayer != null)
			playlistPlayer.seek(location);
	}

	public void pause(int playState, long location)
	{
		if (playlistPlayer != null)
			playlistPlayer.pause(playState, location);
	
	}
	
	public void pauseRaw(int playState, long location)
	{
		if (playlistPlayer != null)
			playlistPlayer.pauseRaw(playState, location);
	
	}
	
	/**
	 * Writes nothing and returns 0 when the parent stream is closed or no player exists; otherwise
	 * returns whatever the player returns.
	 */
	public int play(OutputStream outstr, AMFObj amfIdentifier, AMFObj iAmfData, AMFObj amfArgs, long[] range)
	{
		if (!parent.isOpen())
			return 0;
		
		if (playlistPlayer != null)
			return playlistPlayer.play(parent, outstr, amfIdentifier, iAmfData, amfArgs, range);

		return 0;
	}


	/**
	 * Writes no data; it only reports true when the parent is open and a player exists.
	 */
	public boolean play()
	{
		boolean result = false;

		if (!parent.isOpen())
			return result;

		if (playlistPlayer == null)
			result = false;
		else
			result = true;

		return result;
	}

	@Override
	public void setBufferTime(int bufferTime)
	{
		// The superclass keeps its copy and the player receives the same value, so both use one
		// buffer time.
		super.setBufferTime(bufferTime);

		if (playlistPlayer != null)
			playlistPlayer.setBufferTime(bufferTime);

	}
	
	public void resetNoLookup()
	{
		reset(true);
	}


	public void reset(boolean startPlaying)
	{
		if (playlistPlayer != null)
			playlistPlayer.reset(startPlaying);
	}


	/**
	 * Shuts the player down and empties the list, then nulls both. Afterwards every forwarding
	 * method does nothing and setName returns at its first check.
	 */
	public void shutdown()
	{
		if (playlistPlayer != null)
			playlistPlayer.shutdown();
		playlistPlayer = null;
		if (mediaPlaylist != null)
			mediaPlaylist.clear();
		mediaPlaylist = null;
	}


	public void close()
	{
	}

	public void interruptPlay()
	{
		if (playlistPlayer != null)
			playlistPlayer.interruptPlay();
	}
	
	public void startPlay()
	{
		if (playlistPlayer != null)
			playlistPlayer.startPlay();
	}
	
	public void switchPlay()
	{
		if (playlistPlayer != null)
			playlistPlayer.switchPlay();
	}

	public boolean isThrottled() {
		return throttled;
	}


	public void setThrottled(boolean throttled) {
		this.throttled = throttled;
	}
	
	public void updateLoggingValues()
	{
		if (playlistPlayer != null)
			playlistPlayer.updateLoggingValues();
	}

	/**
	 * Returns 0.0 when no player exists, for example after shutdown.
	 */
	public double length() {
		double length = 0.0;
		if (playlistPlayer != null)
			length = playlistPlayer.length();
		return length;
	}
	
	public long size() {
		long size = 0;
		if (playlistPlayer != null)
			size = playlistPlayer.size();
		return size;	
	}
}
