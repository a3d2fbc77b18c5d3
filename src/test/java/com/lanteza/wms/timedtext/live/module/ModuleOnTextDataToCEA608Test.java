package com.lanteza.wms.timedtext.live.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.media.h264.H264SEIMessages;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.timedtext.cea608.CEA608LiveSEIMessageDecoder;
import com.lanteza.wms.timedtext.cea608.CEA608SEIMessageUtils;
import com.lanteza.wms.timedtext.cea608.ICEA608CaptionListener;
import com.lanteza.wms.timedtext.cea608.ICEA608Decoder;
import com.lanteza.wms.timedtext.cea608.XDSCommand;
import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

// The text reaches the module through addClosedCaptionText: the onTextData callback is registered under
// a hidden name, and the text key it reads is hidden too. The module's character set name and the HTML
// break it splits lines on are hidden as well, so each character becomes its own caption row and is
// sent as the CEA-608 "not matched" character '.'.
public class ModuleOnTextDataToCEA608Test
{
	private static final int KEYFRAME = 0x17;
	private static final int DISPOSABLE_INTERFRAME = 0x37;

	private final ModuleOnTextDataToCEA608 module = new ModuleOnTextDataToCEA608();
	private final List<TimedTextEntry> captions = new ArrayList<TimedTextEntry>();
	private IMediaStream publisher = null;
	private IMediaStream player = null;

	private static IMediaStream stream(int index)
	{
		IMediaStream stream = new MediaStreamDisconnected();
		stream.init(new MediaStreamMap(null), index, new WMSProperties());
		return stream;
	}

	@Before
	public void createStreams()
	{
		publisher = stream(1);
		module.onStreamCreate(publisher);
		player = stream(2);
		// The decoder is attached to the player, so only what was written into the packet reaches
		// this list.
		new CEA608LiveSEIMessageDecoder(player).addCaptionListener(new ICEA608CaptionListener()
		{
			@Override
			public void onCaptionsAdded(ICEA608Decoder decoder, ArrayList<TimedTextEntry> added)
			{
				captions.addAll(added);
			}

			@Override
			public void onXDSAdded(ICEA608Decoder decoder, ArrayList<XDSCommand> xdsCommands)
			{
			}
		});
	}

	// as the live receiver does: the publisher's SEI listeners may add messages, which are written into
	// the H.264 packet; the player reads them back out of it. Gives the messages the module left.
	private H264SEIMessages publish(int frameTypeAndCodec, long timecode)
	{
		AMFPacket packet = new AMFPacket(9, 0, new byte[] {(byte)frameTypeAndCodec, 1, 0, 0, 0, 0, 0, 0, 2, 0x65, (byte)0x88});
		packet.setAbsTimecode(timecode);
		H264SEIMessages messages = H264SEIMessages.extractSEIMessages(packet, 4);
		publisher.notifyVideoH264Packet(packet, messages);
		// Only changed messages are written back into the packet. An unchanged packet reaches the
		// player as it was published.
		if (messages.isModified())
			messages.injectSEIMessages(packet, 4);
		player.notifyVideoH264Packet(packet, H264SEIMessages.extractSEIMessages(packet, 4));
		return messages;
	}

	@Test
	public void textBecomesACaptionInTheNextKeyFrame()
	{
		module.addClosedCaptionText(publisher, "Hi");
		H264SEIMessages messages = publish(KEYFRAME, 1000);
		// The keyframe carries a single caption message holding both rows of "Hi".
		assertEquals(1, messages.getMessageCount());
		assertTrue(CEA608SEIMessageUtils.isCEA608Caption(messages.getMessage(0)));

		assertEquals(1, captions.size());
		assertEquals(1000, captions.get(0).getStartTime());
		assertEquals(".\n.", captions.get(0).getText());

		// The text is sent once: the next keyframe carries nothing.
		assertEquals(0, publish(KEYFRAME, 1040).getMessageCount());
	}

	@Test
	public void longCaptionIsSpreadOverFramesAndKeepsToFifteenRows()
	{
		module.addClosedCaptionText(publisher, "ClosedCaptionsForEveryone");
		H264SEIMessages first = publish(KEYFRAME, 1000);
		byte[] payload = first.getMessage(0).getPayloadBuffer();
		// The low five bits are the caption data count, so 31 is the most one message holds. The
		// rest of this caption goes into the next keyframe.
		assertEquals(0xC0 | 31, payload[first.getMessage(0).getPayloadOffset() + 8] & 0xFF);
		// Nothing is decoded until the caption's last part has arrived.
		assertTrue(captions.isEmpty());

		publish(KEYFRAME, 1040);
		assertEquals(1, captions.size());
		assertEquals(1040, captions.get(0).getStartTime());
		// The 25 characters make 25 rows, but a CEA-608 screen keeps only 15.
		assertEquals(15, captions.get(0).getText().split("\n").length);
	}

	@Test
	public void disposableFrameCarriesNoCaption()
	{
		module.addClosedCaptionText(publisher, "Hi");
		// Pending text waits past a disposable frame and goes into the next keyframe, taking that
		// frame's time.
		assertEquals(0, publish(DISPOSABLE_INTERFRAME, 1000).getMessageCount());
		assertTrue(captions.isEmpty());
		assertEquals(1, publish(KEYFRAME, 1040).getMessageCount());
		assertEquals(1040, captions.get(0).getStartTime());
	}

	@Test
	public void videoThatIsNotH264DropsThePendingText()
	{
		module.addClosedCaptionText(publisher, "Hi");
		// Video that is not H.264 is left untouched, and the text is dropped rather than held for
		// a later keyframe.
		assertFalse(publish(0x12, 1000).isModified());
		assertEquals(0, publish(KEYFRAME, 1040).getMessageCount());
		assertTrue(captions.isEmpty());
	}
}
