/*
 * Turns len bytes at offset in buffer, one data track sample, into AMF bytes, given the sample id
 * and the track.
 */
package com.lanteza.wms.mediareader.h264;

import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;

public interface IQTDataDataToAMF
{
	public byte[] dataDataToAMF(long sampleId, QTAtomtrak trackAtom, byte[] buffer, int offset, int len);
}
