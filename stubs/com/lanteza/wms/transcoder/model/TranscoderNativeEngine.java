// Stand-in for the native transcoder engine (the JNI library that TranscoderSessionNative loads): no engine is present here.
package com.lanteza.wms.transcoder.model;

import java.util.List;

/**
 * The calls into the native transcoder engine. No engine is present: createInstance() gives no instance (0), so the
 * transcoder runs its own no-engine paths; any other call reports ENGINE_NOT_PRESENT, and there are no log statements.
 */
public class TranscoderNativeEngine
{
	public static final long ENGINE_NOT_PRESENT = -1;

	public long nativeInitialize()
	{
		return 0;
	}

	public long createInstance()
	{
		return 0;
	}

	public long destroyInstance(long instance)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long getLicenseChallenge(long instance, TranscoderLongByReference challengeLength)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long setLicenseResponse(long instance, long responseLength)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long setNativeLibPath(long instance, String nativeLibPath)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long initInstance(long instance)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long vodTranscoderTranscodeFrames(long hVODTranscoder, TranscoderNativeVODTranscoderSettings vodTranscoderSettings, TranscoderPacket[] sourcePackets, List<TranscoderPacket> destinationPackets)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long vodTranscoderGetCodecConfig(long hVODTranscoder, TranscoderNativeVODTranscoderSettings vodTranscoderSettings, TranscoderPacket codecPacket)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long vodEncoderRun(long hVODTranscoder)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderCreate(long instance, long codecType, long codecImpl, long implFlags)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderCreate(long instance, long codecType, long codecImpl)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderBuffersCreate(long hVideoDecoder, long numOutputBuffers)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderBufferGetVideoFrame(long hVideoDecoder, long bufferIndex, TranscoderNativeVideoFrame dstFrame)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderBufferSetOverlayVideoFrame(long hVideoDecoder, long bufferIndex, TranscoderNativeVideoFrame overlayFrame)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderSetGPUID(long hVideoDecoder, long gpuID)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderApplyParameters(long hVideoDecoder)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderSetParameterValues(long hVideoDecoder, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderGetParameterValues(long hVideoDecoder, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderInitialize(long hVideoDecoder)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderDecodeCodecConfig(long hVideoDecoder, byte[] codecConfig, long configLength, long frameSize)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderAddFrame(long hVideoDecoder, byte[] frameData, long frameLength, long frameTime, long frameTimeScale, long decoderFlags)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderDecode(long hVideoDecoder, long decoderFlags, TranscoderLongByReference decodeResult, TranscoderLongByReference outputBufferIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderTransferFrame(long hVideoDecoder, long source, long destination)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoDecoderTransferFrameSingle(long hVideoDecoder, long source, long destination, long destinationIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferSetsCreate(long encoder, long numBufferSets)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferAdd(long encoder, long bufferSetId, long frameWidth, long frameHeight, long frameFormat, TranscoderLongByReference inputBufferIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferAdd(long encoder, long bufferSetId, long frameWidth, long frameHeight, TranscoderLongByReference inputBufferIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferGetVideoFrame(long encoder, long bufferSetId, long bufferIndex, TranscoderNativeVideoFrame dstFrame)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferSetOverlayVideoFrame(long encoder, long bufferSetId, long bufferIndex, TranscoderNativeVideoFrame overlayFrame)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferSetCrop(long encoder, long bufferSetId, long[] crop)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferSetSourceRect(long encoder, long bufferSetId, long[] sourceRect)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferSetPadding(long encoder, long bufferSetId, long[] padding)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderBufferSetDestinationRect(long encoder, long bufferSetId, long[] destinationRect)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderAdd(long encoder, long bufferSetId, long codecType, TranscoderLongByReference outputBufferIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderSetDefaults(long encoder, long outputBufferId, long frameSize, long frameRate)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderSetBitrate(long encoder, long outputBufferId, long bitrate)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderSetFrameSize(long encoder, long outputBufferId, long width, long height)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderSetKeyFrameFollow(long encoder, long outputBufferId, long keyFrameFollow)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderSetFrameRate(long encoder, long outputBufferId, double frameRate)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderSetGPUID(long encoder, long outputBufferId, long gpuID)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderApplyParameters(long encoder, long outputBufferId)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderGetParameterValues(long encoder, long outputBufferId, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderSetParameterValues(long encoder, long outputBufferId, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderInitialize(long encoder, long outputBufferId)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderPreprocessFrame(long encoder, long bufferSetId, long inputBufferIndex, long width)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderAddFrame(long encoder, long outputBufferId, long inputBufferIndex, long frameTime, long frameFlags)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long videoEncoderGetEncodedFrames(long encoder, long outputBufferId, List<TranscoderPacket> encodedFrames)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderCreate(long instance, long codecType, long codecImpl, long implFlags)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderCreate(long instance, long codecType, long codecImpl)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderApplyParameters(long hAudioDecoder)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderSetParameterValues(long hAudioDecoder, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderGetParameterValues(long hAudioDecoder, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderInitialize(long hAudioDecoder)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderDecodeCodecConfig(long hAudioDecoder, byte[] codecConfig, long configLength, long frameTime)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderIsFirstFrameDecoded(long hAudioDecoder)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderDecodeFirstFrame(long hAudioDecoder, byte[] inputFrame, long inputFrameOffset, long inputFrameLength)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderDecodeFrame(long hAudioDecoder, byte[] inputFrame, long inputFrameOffset, long inputFrameLength, long frameTime, long decoderFlags)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderResetDecodedFrameState(long hAudioDecoder)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderGetSampleRate(long hAudioDecoder, TranscoderLongByReference sampleRate)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderGetChannels(long hAudioDecoder, TranscoderLongByReference channels)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderBuffersCreate(long hAudioDecoder, long numOutputBuffers)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioDecoderBuffersAllocate(long hAudioDecoder, long bufferCount, long bufferSize, long channels)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderAdd(long hAudioTranscoder, long codecType, long codecImpl, TranscoderLongByReference streamIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderSetSampleRate(long hAudioTranscoder, long streamIndex, long sampleRate)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderSetChannels(long hAudioTranscoder, long streamIndex, long channels)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderSetQuality(long hAudioTranscoder, long streamIndex, double quality)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderSetBitrate(long hAudioTranscoder, long streamIndex, long bitrate)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderApplyParameters(long hAudioTranscoder, long streamIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderSetParameterValues(long hAudioEncoder, long streamIndex, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderGetParameterValues(long hAudioEncoder, long streamIndex, TranscoderNativeParameterValue[] parameterValues)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderInitialize(long hAudioTranscoder, long streamIndex)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderGetHeaders(long hAudioTranscoder, long streamIndex, List<TranscoderPacket> headers)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long audioEncoderAddSampleBuffer(long hAudioTranscoder, long streamIndex, long pSamples, List<TranscoderPacket> encodedPackets)
	{
		return ENGINE_NOT_PRESENT;
	}

	public long getLogStatements(long instance, List<TranscoderLogStatement> logStatements)
	{
		return 0;
	}
}
