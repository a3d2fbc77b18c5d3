/*
 * An ID3v2 frame that reports its ids and size and writes itself into a buffer at an offset.
 */
package com.lanteza.wms.media.mp3.model.idtags;

public interface IID3V2Frame
{
	public String getIdStr();
	public String getMapIdStr();
	public int getSize();
	public int serialize(byte[] buff, int offset);
}
