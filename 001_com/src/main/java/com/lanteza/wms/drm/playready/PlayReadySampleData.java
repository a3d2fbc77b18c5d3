package com.lanteza.wms.drm.playready;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sample encryption entries of a fragment, one a sample in order: its IV and, when any sample has sub samples,
 * their count and (clear bytes, encrypted bytes) pairs. flush() lays them out as bytes.
 */
public class PlayReadySampleData
{
	/**
	 * One entry per added sample, in the order added.
	 */
	class Sample
	{
		byte[] iv = null;
		List<PlayReadySubSampleInfo> subSamples = null;
	}

	private List<Sample> samples = new ArrayList<Sample>();
	private byte[] keyId = null;
	private int algorithmId = PlayReadyKeyInfo.ALGORITHMID_CTR;
	private int ivLen = PlayReadyEncryptor.CTR_IVSIZESMALL;
	private boolean subSamples = false;
	private List<PacketFragment> fragments = new ArrayList<PacketFragment>();
	private int size = 0;

	public void add(PlayReadyEncryptionResult encryptionResult)
	{
		addSample(encryptionResult.getIv(), encryptionResult.getSegments());
	}

	// the entry of a sample of an encrypted file, as its track's index gives it
	public void add(IRandomAccessReader file, QTAtomtrak trak, long sample)
	{
		// A sample the track gives no info for adds no entry, so getCount counts only samples that
		// have one.
		PlayReadySampleInfo sampleInfo = trak.getPlayReadySampleInfo(file, sample);
		if (sampleInfo == null)
			return;

		// With several local samples, the last one's key id and algorithm win for the whole
		// fragment.
		if (sampleInfo.isLocalKeyId)
		{
			keyId = sampleInfo.keyID;
			algorithmId = sampleInfo.algorithmID;
		}
		addSample(sampleInfo.iv, sampleInfo.subSample == null ? null : Arrays.asList(sampleInfo.subSample));
	}

	private final void addSample(byte[] iv, List<PlayReadySubSampleInfo> sampleSubSamples)
	{
		Sample entry = new Sample();
		// A null IV is kept as an empty array, so flush copies it without a check and the entry
		// holds no IV bytes.
		entry.iv = iv == null ? new byte[0] : iv;
		entry.subSamples = sampleSubSamples;
		samples.add(entry);

		// ivLen follows the last non-null IV; a null IV leaves it as it was.
		if (iv != null)
			ivLen = iv.length;
		// Once any sample has sub samples this stays true, so every entry, even one without them,
		// gets a two-byte count (0).
		if (sampleSubSamples != null && sampleSubSamples.size() > 0)
			subSamples = true;
	}

	public void flush()
	{
		// Rebuilt from all samples on each call, so a second flush gives the same fragments and
		// size, not doubled.
		fragments.clear();
		size = 0;
		for(Sample sample : samples)
		{
			int count = sample.subSamples == null ? 0 : sample.subSamples.size();
			// For example, an 8-byte IV with 2 sub samples takes 8 + 2 + 2 * 6 = 22 bytes.
			byte[] bytes = new byte[sample.iv.length + (subSamples ? 2 + count * 6 : 0)];
			System.arraycopy(sample.iv, 0, bytes, 0, sample.iv.length);
			if (subSamples)
			{
				int offset = sample.iv.length;
				BufferUtils.intToByteArray(count, bytes, offset, 2);
				offset += 2;
				for(int i = 0; i < count; i++)
				{
					PlayReadySubSampleInfo subSample = sample.subSamples.get(i);
					BufferUtils.intToByteArray(subSample.bytesClear, bytes, offset, 2);
					offset += 2;
					BufferUtils.intToByteArray(subSample.bytesEncrypted, bytes, offset, 4);
					offset += 4;
				}
			}
			fragments.add(new PacketFragment(bytes));
			size += bytes.length;
		}
	}

	public List<PacketFragment> getFragments()
	{
		return fragments;
	}

	public int getCount()
	{
		return samples.size();
	}

	public int getSize()
	{
		return size;
	}

	// the key id the entries name, or null when the track's own applies
	public byte[] getKeyId()
	{
		return keyId;
	}

	public int getAlgorithmId()
	{
		return algorithmId;
	}

	public int getIvLen()
	{
		return ivLen;
	}

	public boolean isSubSamples()
	{
		return subSamples;
	}
}
