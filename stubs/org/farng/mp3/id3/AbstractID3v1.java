// Stands in for jid3lib's ID3v1 tag (org.farng.mp3.id3), which no registry serves: the 128 byte ID3v1/ID3v1.1 tag at the end of a file.
package org.farng.mp3.id3;

import java.nio.charset.StandardCharsets;

/**
 * This one concrete class covers both ID3v1 and ID3v1.1 by checking the zero byte before the track
 * number. jid3lib's class of this name is abstract and has separate ID3v1 and ID3v1_1 subclasses.
 */
public class AbstractID3v1
{
	private static final String[] GENRES = {
		"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal",
		"New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial",
		"Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",
		"Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise",
		"AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",
		"Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta",
		"Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",
		"Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock"
	};

	private String songTitle = null;
	private String leadArtist = null;
	private String albumTitle = null;
	private String yearReleased = null;
	private String songComment = null;
	private String songGenre = null;
	private String trackNumberOnAlbum = null;

	// tag: the 128 bytes that start with "TAG"
	public AbstractID3v1(byte[] tag)
	{
		songTitle = field(tag, 3, 30);
		leadArtist = field(tag, 33, 30);
		albumTitle = field(tag, 63, 30);
		yearReleased = field(tag, 93, 4);
		if (tag[125] == 0 && tag[126] != 0)
		{
			songComment = field(tag, 97, 28);
			trackNumberOnAlbum = Integer.toString(tag[126] & 0xff);
		}
		else
			songComment = field(tag, 97, 30);
		int genre = tag[127] & 0xff;
		// Only genre ids 0 to 79 are named here. Any higher id gives null, including the extended
		// ids that jid3lib's genre table also names.
		songGenre = genre < GENRES.length ? GENRES[genre] : null;
	}

	private static String field(byte[] tag, int pos, int len)
	{
		int end = pos;
		while (end < pos + len && tag[end] != 0)
			end++;
		return new String(tag, pos, end - pos, StandardCharsets.ISO_8859_1).trim();
	}

	public String getSongTitle()
	{
		return songTitle;
	}

	public String getLeadArtist()
	{
		return leadArtist;
	}

	public String getAlbumTitle()
	{
		return albumTitle;
	}

	public String getYearReleased()
	{
		return yearReleased;
	}

	public String getSongComment()
	{
		return songComment;
	}

	public String getSongGenre()
	{
		return songGenre;
	}

	public String getTrackNumberOnAlbum()
	{
		return trackNumberOnAlbum;
	}
}
