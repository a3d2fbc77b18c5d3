/*
 * Turns a time-ordered stream of caption byte-pair commands into timed text entries and
 * extended-data packets. The outer converter owns one inner converter per field number (0 and 1).
 * It passes each TimedTextCEA608 sample to the enabled ones, and later merges and drains their
 * queued results. Each inner converter tracks a mode number, the current channel, and a display
 * and a buffer memory per channel; control codes change the mode, move cursors, apply styles or
 * swap memories, and the codes that end a caption push entries onto a synchronized pending list.
 * Callers feed samples with processNext, call flush at the end, and then drain with
 * getPendingCaptions and getPendingXDSData, while parser warnings and errors pass through a
 * replaceable handler that defaults to logging.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The converter is also its own default error handler, so parser warnings and errors are written
 * to the log unless setParserErrorHandler installs another handler or null.
 */
public class CEA608ToTimedTextConverter implements ICEA608TimedTextParserErrorHandler
{
    /**
     * Logger key shared by the outer class and the inner field converter, whose logInfo uses it
     * too.
     */
    private static final Class<CEA608ToTimedTextConverter> logClass = CEA608ToTimedTextConverter.class;

    /**
     * Starts as this object; if set to null, notifyParserWarning and notifyParserError drop every
     * message.
     */
    private ICEA608TimedTextParserErrorHandler errorHandler = this;
    private boolean verboseParsing = false;
    /**
     * Both flags gate only the default logging handler below, and both start true.
     */
    private boolean warningsEnabled = true;
    private boolean errorsEnabled = true;
    private boolean skipParityWarnings = false;
    /**
     * Indexed by field number, but setFieldEnabled and isFieldEnabled check bounds against
     * fieldConverters.length (2), so only entries 0 and 1 can be read or changed.
     */
    private boolean[] fieldEnabled = new boolean[] {true, true, false, false};
    /**
     * Index i holds the converter created with field number i, so fieldConverters[n] handles
     * commands whose field equals n.
     */
    private CEA608ToTimedTextSingleFieldConverter fieldConverters[];
    /**
     * Prefix put in front of every warning, error and verbose log line so messages from different
     * streams can be told apart.
     */
    protected String contextStr = "";

    public CEA608ToTimedTextConverter()
    {
        // Both field converters get this object as parent, so their notifications come back
        // through notifyParserWarning and notifyParserError.
        fieldConverters = new CEA608ToTimedTextSingleFieldConverter[2];
        fieldConverters[0] = new CEA608ToTimedTextSingleFieldConverter((short)0, this);
        fieldConverters[1] = new CEA608ToTimedTextSingleFieldConverter((short)1, this);
    }

    public void setFieldEnabled(short fieldNumber, boolean enable)
    {
        // An out-of-range field number such as -1 or 2 is ignored without an error.
        if (fieldNumber < 0 || fieldNumber > fieldConverters.length-1)
            return;
        
        fieldEnabled[fieldNumber]=enable;
    }
    
    public boolean isFieldEnabled(short fieldNumber)
    {
        // An out-of-range field number reports false instead of throwing.
        if (fieldNumber < 0 || fieldNumber > fieldConverters.length-1)
            return false;
        
        return fieldEnabled[fieldNumber];
    }
    
    public void setXDSParsingEnabled(boolean xdsParsingEnabled)
    {
        // Only the field 1 converter gets this setting, so field 0 keeps its default of XDS
        // parsing off.
        fieldConverters[1].setXDSParsingEnabled(xdsParsingEnabled);
    }

    public boolean isXDSParsingEnabled()
    {
        return fieldConverters[1].isXDSParsingEnabled();
    }

    public ICEA608TimedTextParserErrorHandler getParserErrorHandler()
    {
        return errorHandler;
    }
    
    public void setParserErrorHandler(ICEA608TimedTextParserErrorHandler errorHandler)
    {
        this.errorHandler = errorHandler;
    }
    
    public boolean isDebugVerboseParsing()
    {
        return verboseParsing;
    }
    
    /**
     * The flag is stored here and copied into both field converters, which check their own copy
     * when deciding to log.
     */
    public void setDebugVerboseParsing(boolean verboseParsing)
    {
        this.verboseParsing = verboseParsing;
        fieldConverters[0].setDebugVerboseParsing(verboseParsing);
        fieldConverters[1].setDebugVerboseParsing(verboseParsing);
    }

    public boolean isSkipParityWarnings()
    {
        return skipParityWarnings;
    }
    
    /**
     * As with verbose parsing, each field converter keeps its own copy that verifyParity reads.
     */
    public void setSkipParityWarnings(boolean skipParityWarnings)
    {
        this.skipParityWarnings = skipParityWarnings;
        fieldConverters[0].setSkipParityWarnings(skipParityWarnings);
        fieldConverters[1].setSkipParityWarnings(skipParityWarnings);
    }
    
	/**
	 * Each enabled field converter receives the whole sample and picks out the commands for its
	 * own field; a disabled field does not advance its current time either.
	 */
	public void processNext(TimedTextCEA608 c)
	{
	    if (fieldEnabled[0])
	        fieldConverters[0].processNext(c);
        if (fieldEnabled[1])
            fieldConverters[1].processNext(c);
	}

    /**
     * Both fields are flushed even when one is disabled; a field that never received data has
     * empty memories and emits nothing.
     */
    public void flush()
    {
        fieldConverters[0].flush();
        fieldConverters[1].flush();
    }

	/**
	 * Each inner check also locks its own list, so this lock only keeps the two checks from
	 * interleaving with another call on this converter.
	 */
	public boolean hasPendingCaption()
	{
		synchronized(this) {
			return fieldConverters[0].hasPendingCaption() || fieldConverters[1].hasPendingCaption();			
		}
	}

	/**
	 * Drains both fields into one new list, with field 0 entries before field 1 entries; if
	 * nothing is pending the returned list is empty, never null.
	 */
	public ArrayList<TimedTextEntry> getPendingCaptions()
	{
		ArrayList<TimedTextEntry> pendingCaptions = new ArrayList<TimedTextEntry>();
		
		// The pending check and the drain take their locks separately, so the result holds
		// whatever is queued at the time of the drain.
		if (hasPendingCaption()){
			synchronized(this) {
				pendingCaptions.addAll(fieldConverters[0].getPendingCaptions());
				pendingCaptions.addAll(fieldConverters[1].getPendingCaptions());
			}
		}
		
		return pendingCaptions;
	}

    public boolean hasPendingXDSData()
    {
        synchronized(this) {
            return fieldConverters[0].hasPendingXDSData() || fieldConverters[1].hasPendingXDSData();          
        }
    }

    /**
     * Works like getPendingCaptions: field 0 packets come first, and both field queues are
     * emptied.
     */
    public ArrayList<XDSCommand> getPendingXDSData()
    {
        ArrayList<XDSCommand> pendingXDSData = new ArrayList<XDSCommand>();
        
        if (hasPendingXDSData()){
            synchronized(this) {
                pendingXDSData.addAll(fieldConverters[0].getPendingXDSData());
                pendingXDSData.addAll(fieldConverters[1].getPendingXDSData());
            }
        }
        
        return pendingXDSData;
    }
    
	/**
	 * Passes this converter as the source so a shared handler can tell converters apart.
	 */
	public void notifyParserWarning(String message)
	{
		if (errorHandler != null)
			errorHandler.handleParserWarning(this, message);
	}

	public void notifyParserError(String message)
	{
		if (errorHandler != null)
			errorHandler.handleParserError(this, message);
	}

	@Override
	public void handleParserWarning(CEA608ToTimedTextConverter converter, String message)
	{
		if (warningsEnabled)
			WMSLoggerFactory.getLogger(logClass).warn("" + contextStr + "" + message);
	}

	@Override
	public void handleParserError(CEA608ToTimedTextConverter converter, String message)
	{
		if (errorsEnabled)
			WMSLoggerFactory.getLogger(logClass).warn("" + contextStr + "" + message);
	}
	
	
    /**
     * Decodes the commands of one field. mode is 0 until a mode-setting code arrives, 1 during
     * loading, 2–4 and 5 while isRollUpActive holds, 6 and 7 for the non-caption text modes chosen
     * by the handlers for low bytes 0x2A and 0x2B, and 8 while an XDS packet is being collected.
     */
    class CEA608ToTimedTextSingleFieldConverter
	{
		private short fieldNumber;
		/**
		 * Parent that receives this field's warnings and errors and answers isValidXDSCommand.
		 */
		private CEA608ToTimedTextConverter converter;
		private boolean debugVerbose = false;
		private boolean skipParity = false;
		/**
		 * Raw command of the last accepted control pair; a second identical control pair right
		 * after it is dropped once.
		 */
		private short lastCommand;
		private int mode = 0;
		/**
		 * Channel of the most recent control pair; character, tab and backspace drawing use this
		 * field instead of the channel of the command being drawn.
		 */
		private short channel = 0;
		/**
		 * Start time of the caption being built, or -1 when none is open; processNext sets it from
		 * the first sample after a reset.
		 */
		protected long currentStartTime = -1;
		/**
		 * Start time of the sample being processed, used as the end time of emitted entries.
		 */
		protected long currentTime = 0;
		/**
		 * Time of the latest draw, tab or backspace made while a mode counted by isRollUpActive is
		 * on.
		 */
		private long lastCaptionTime = -1;
		private long lastEventTime = -1;
		/**
		 * One memory per channel in each array; EOC swaps the two objects for a channel, so which
		 * object is in which array changes over time.
		 */
		private CEA608DisplayMemory[] displayMemories;
		private CEA608DisplayMemory[] bufferMemories;
		/**
		 * Guarded by synchronizing on the list itself, because the outer converter drains it from
		 * other calls.
		 */
		private ArrayList<TimedTextEntry> pendingCaptions = new ArrayList<TimedTextEntry>();
	    /**
	     * Packet that receives payload bytes while mode is 8; null between packets.
	     */
	    private XDSCommand currentXDS = null;
	    private ArrayList<XDSCommand> pendingXDSData = new ArrayList<XDSCommand>();
	    /**
	     * Mode in effect before an XDS start or continue code, put back when the end code arrives.
	     */
	    private int savedMode = 0;
		/**
		 * Packets not yet finished, keyed by their start-form command, so a continue code can
		 * return to the packet it belongs to.
		 */
		private HashMap<Short, XDSCommand> xdsCommandsByType = new HashMap<Short, XDSCommand>();
		private boolean xdsParsingEnabled = false;
        private boolean[] enabledChannels = {true,true};
        private boolean[] enabledFields = {true, true};
        /**
         * Latch that lets only the first warning or error through until the next mode change;
         * every mode assignment clears it.
         */
        private boolean inParserNotify = false;
        
		public CEA608ToTimedTextSingleFieldConverter(short fieldNumber, CEA608ToTimedTextConverter converter)
		{
			this.converter = converter;
		    this.fieldNumber = fieldNumber;
			// Channel 0 and 1 each get a display memory and a buffer memory, all linked back to
			// this field converter.
			displayMemories = new CEA608DisplayMemory[2];
			displayMemories[0] = new CEA608DisplayMemory((short)0, this);
			displayMemories[1] = new CEA608DisplayMemory((short)1, this);
			bufferMemories = new CEA608DisplayMemory[2];
			bufferMemories[0] = new CEA608DisplayMemory((short)0, this);
			bufferMemories[1] = new CEA608DisplayMemory((short)1, this);
		}
	
	    public void setXDSParsingEnabled(boolean xdsParsingEnabled)
	    {
	        this.xdsParsingEnabled = xdsParsingEnabled;
	    }
	
	    public boolean isXDSParsingEnabled()
	    {
	        return xdsParsingEnabled;
	    }
	    
	    public boolean isDebugVerboseParsing()
	    {
	        return debugVerbose;
	    }
	    
	    public void setDebugVerboseParsing(boolean verboseParsing)
	    {
	        this.debugVerbose = verboseParsing;
	    }

	    public boolean isSkipParityWarnings()
	    {
	        return skipParity;
	    }
	    
	    public void setSkipParityWarnings(boolean skipParityWarnings)
	    {
	        this.skipParity = skipParityWarnings;
	    }
	    
		public void processNext(TimedTextCEA608 cea)
		{
	        // Times come from the sample, not the commands, so all commands in one sample share a
	        // single timestamp.
	        currentTime = cea.getStartTime();
	        if (currentStartTime == -1)
	        	currentStartTime = currentTime;

			for(CEA608Command c : cea.ccCommands)
			{
			    // Commands from the other field are skipped here, which is how both converters can
			    // read the same sample.
			    if (c.field == fieldNumber)
		            parseCommand(c);
			}
		}
	
	    /**
	     * Outputs whatever text is still held. In a mode counted by isRollUpActive, buffer memory
	     * is emitted directly as an entry; otherwise displayMemories holds text being loaded, and
	     * an EOC for that channel is made up and run, which swaps it in and queues an entry when
	     * mode is 1.
	     */
	    public void flush()
	    {
	        if (isRollUpActive())
	        {
	            if (bufferMemories[0] != null && bufferMemories[0].hasCharacters())
                {
	                emitCaption((short)0);
                }
	            if (bufferMemories[1] != null && bufferMemories[1].hasCharacters())
                {
                    emitCaption((short)1);
                }
	        }
	        else
	        {
	            if (displayMemories[0] != null && displayMemories[0].hasCharacters())
	            {
	                // The command is built with CONTROLCODES_EOC[0] for channel 0 and
	                // CONTROLCODES_EOC[1] for channel 1, so handleControlCodeEOC picks the same
	                // channel from getCCChannel.
	                handleControlCodeEOC(new CEA608Command(fieldNumber, ClosedCaptionCEA608Utils.CONTROLCODES_EOC[0]));
	            }
	            if (displayMemories[1] != null && displayMemories[1].hasCharacters())
	            {
	                handleControlCodeEOC(new CEA608Command(fieldNumber, ClosedCaptionCEA608Utils.CONTROLCODES_EOC[1]));
	            }
	        }
	    }

	    public boolean hasPendingCaption()
		{
	    	synchronized(pendingCaptions)
	    	{
	    		if (pendingCaptions != null)
	    			return !pendingCaptions.isEmpty();
	    	}
	    	return false;
		}

		/**
		 * Returns a copy and clears the shared list while holding its lock, so each entry is
		 * handed out once.
		 */
		public ArrayList<TimedTextEntry> getPendingCaptions()
		{
			ArrayList<TimedTextEntry> capList = new ArrayList<TimedTextEntry>();
			
			if (hasPendingCaption())
			{
				synchronized(pendingCaptions)
				{
					capList.addAll(pendingCaptions);
					pendingCaptions.clear();
				}
			}
			
			return capList;
		}
		
        public boolean hasPendingXDSData()
        {
            synchronized(pendingXDSData)
            {
                if (pendingXDSData != null)
                    return !pendingXDSData.isEmpty();
            }
            return false;
        }

        /**
         * Same drain pattern as getPendingCaptions, applied to finished XDS packets.
         */
        public ArrayList<XDSCommand> getPendingXDSData()
        {
            ArrayList<XDSCommand> capList = new ArrayList<XDSCommand>();
            
            if (hasPendingXDSData())
            {
                synchronized(pendingXDSData)
                {
                    capList.addAll(pendingXDSData);
                    pendingXDSData.clear();
                }
            }
            
            return capList;
        }

		/**
		 * Routes one command. Failed parity drops it first. High bytes 0x01–0x0F go to XDS
		 * handling and 0x10–0x1F to the control parsers, tried in a fixed order. Other pairs
		 * become XDS payload in mode 8, are ignored as 0x00 0x00 padding, or are decoded as two
		 * characters. The result is false only when parity fails.
		 */
		protected boolean parseCommand(CEA608Command cc)
		{
		    short command = cc.command;

		    if (!verifyParity(cc))
		        return false;

		    // Masks off each byte's parity bit, e.g. command 0x9420 gives high 0x14 and low 0x20.
		    byte highByte = (byte)((command & 0x7F00) >> 8);
		    byte lowByte = (byte)(command & 0x007F);

		    short field = cc.field;

		    boolean isXDS = isXDSByte(highByte, lowByte);
		    
		    if (isXDS)
		    {
		        if (parseXDSControlCode(cc))
		            return true;
                notifyParserWarning(String.format(Base64.equals(37 * 15, ""), cc));
		        return true;
		    }
		    
			if (isControlByte(highByte))
			{
				// Control pairs are compared raw, parity bits included; after the duplicate is
				// swallowed, lastCommand is reset so a third copy is acted on again.
				if (command == lastCommand)
				{
					lastCommand = 0;
					return true;
				}
				
				// The channel changes only on control pairs, and the characters that follow are
				// drawn on it.
				channel = cc.getCCChannel(); //update current channel
				lastCommand = command;

				// Order matters: the mid-row parser runs before the extended-character parser, so
				// 0x11 with low 0x20–0x2F is treated as styling, while other low bytes under 0x11
				// can reach handleExtendedCharacter.
				if (parseMiscControl(cc))
					return true;

				if (parsePreambleControl(cc))
					return true;

				if (parseMidrowControl(cc))
					return true;

		        if (parseExtendedCharacterControl(cc))
		            return true;
		        
		        if (parseNorpakControl(cc))
		            return true;


				if (parseControlCode(cc))
					return true;
				
				// An unrecognised control pair is reported but still counts as consumed.
				handleUnhandledCommand(cc);
				return true;
			}

		    // Once an XDS start or continue code sets mode 8, plain byte pairs are packet payload
		    // rather than caption text.
		    if (mode == 8)  //add text to the current xds command
		    {
                appendXDSBytes(cc, highByte, lowByte);
		        return true;
		    }
		    
		    // Padding leaves lastCommand as it was, so a control pair repeated across padding is
		    // still treated as a duplicate.
		    if (highByte == 0 && lowByte == 0)
			{
				handleExtendedNullPadding(cc);
				return true;
			}

		    // Any character pair breaks the duplicate chain, so the next control pair is processed
		    // even if it matches the previous one.
		    lastCommand = 0;

			logCharacterPair(cc, highByte, lowByte);
			return true;
		}
		
		private final boolean isIgnoredByte(byte val)
		{
			return false;
		}
		
		/**
		 * Apart from optional logging, this decodes and draws both characters through
		 * decodeCharacter and handleCharacter, high byte first so the two land in transmission
		 * order.
		 */
		private final void logCharacterPair(CEA608Command cc, byte highByte, byte lowByte)
		{
		    Character highChar = null;
		    Character lowChar = null;

		    //are we ignoring characters?
	        if (!isIgnoredByte(highByte))
	        {
	            highChar = decodeCharacter(cc, highByte);
	        }

		    //always get the low character
		    lowChar = decodeCharacter(cc, lowByte);

		    if (debugVerbose)
				logInfo(cc, String.format(JSON.substring("", -52 - 49), highByte, lowByte, highChar == null ? "" : highChar, lowChar == null ? "" :  lowChar));
		}

        /**
         * Zero bytes are padding and are not stored; bytes that come while no packet is open are
         * dropped.
         */
        private final void appendXDSBytes(CEA608Command cc, byte highByte, byte lowByte)
        {
            if (debugVerbose && xdsParsingEnabled)
                logInfo(cc, String.format(JSON.substring("", 653 / 171), highByte, lowByte));
            
            if (currentXDS == null)
                return;
            
            if (highByte != 0)
                currentXDS.add(highByte);
            if (lowByte != 0)
                currentXDS.add(lowByte);
        }

		/**
		 * Bytes below 0x20 are not drawn and yield null.
		 */
		private final Character decodeCharacter(CEA608Command cc, byte aByte)
    	{
	        if (aByte < 0x20)
	            return null;  //don't do anything with this byte - its generally a control mnemonic
	            
	        if (aByte > 0x7F)
	            return null;  //don't do anything with this byte - its an strange mnemonic, there is no mapping for
	
	        return handleCharacter(cc, aByte);
    	}
    	
	    /**
	     * Always reports the command as handled: padding is ignored and anything else goes to
	     * handleXDSData.
	     */
	    protected boolean parseXDSControlCode(CEA608Command cc)
        {
            byte highByte = cc.getHighByteNoParity(); 
            byte lowByte = cc.getLowByteNoParity(); 

            if (highByte == 0 && lowByte == 0)
            {
                handleExtendedNullPadding(cc);
                return true;
            }

            handleXDSData(cc, highByte, lowByte);
            return true;
        }


	    protected boolean parseNorpakControl(CEA608Command cc)
	    {
	        // Masking with 0x77 clears bit 3 (the channel bit) and the parity bit, so 0x17 and
	        // 0x1F both match, with low bytes 0x24–0x2A.
	        byte highByte = (byte)(cc.getHighByteNoParity() & 0x77); 
	        byte lowByte = cc.getLowByteNoParity();

	        if (highByte == (byte)0x17 && lowByte >= 0x24 && lowByte <= 0x2a)
	        {
	            handleNorpakCommand(cc);
	            return true;
	        }
	        
	        return false;
	    }
	    
	    protected boolean parseExtendedCharacterControl(CEA608Command cc)
	    {
	        // The same 0x77 mask makes 0x19, 0x1A and 0x1B match as 0x11, 0x12 and 0x13, so both
	        // channels are covered.
	        byte highByte = (byte)(cc.getHighByteNoParity() & 0x77); 
	        byte lowByte = cc.getLowByteNoParity();

	        if (highByte == (byte)0x11 || highByte == (byte)0x12 || highByte == (byte)0x13)
	        {
	            handleExtendedCharacter(cc, lowByte);
	            return true;
	        }
	        
	        return false;
	    }

	    protected boolean parseMidrowControl(CEA608Command cc)
		{
			//see if it is a mid-row control code
			byte highByte = cc.getHighByteNoParity();
			byte lowByte = cc.getLowByteNoParity();

			// Accepts only 0x11 (channel 0) and 0x19 (channel 1); the mask is applied here by
			// comparing against the two values directly.
			if ((highByte != 0x11) && (highByte != 0x19))
				return false; //if it doesnt match the midrow series high byte then ignore

			if (lowByte < 0x20 || lowByte > 0x2F)
				return false;  //only mid-row codes are (0x20-0x2F)

			String midrowStr = "";

			boolean handled = false;
			// Even low bytes choose a plain colour and odd low bytes the underlined form of the
			// same colour; 0x2E and 0x2F choose italics drawn in white. Colours are ARGB with full
			// alpha, e.g. 0x22 gives 0xFF00FF00.
			switch (lowByte)
			{
				case 0x20:  //White
		            midrowStr = Base64.equals(60 + 82, "");
		    		applyForegroundStyle(cc, 0xFFFFFFFF, false, false, midrowStr);
					handled = true;
					break;
				case 0x21:  //White Underline 				
		            midrowStr = JSON.substring("", 41 - -59);
		    		applyForegroundStyle(cc, 0xFFFFFFFF, true, false, midrowStr);
					handled = true;
					break;
					
				case 0x22:  //Green
		            midrowStr = JSON.substring("", 27 * 35);
		    		applyForegroundStyle(cc, 0xFF00FF00, false, false, midrowStr);
					handled = true;
					break;
				case 0x23: //Green Underline
		            midrowStr = JSON.substring("", 77 + 13);
		    		applyForegroundStyle(cc, 0xFF00FF00, true, false, midrowStr);
					handled = true;
					break;
					
				case 0x24:  //Blue
		            midrowStr = JSON.substring("", 39 * 41);
		    		applyForegroundStyle(cc, 0xFF0000FF, false, false, midrowStr);
					handled = true;
					break;
				case 0x25:  //Blue Underline
		            midrowStr = JSON.substring("", 193 / 62);
		    		applyForegroundStyle(cc, 0xFF0000FF, true, false, midrowStr);
					handled = true;
					break;
					
				case 0x26:  //Cyan
		            midrowStr = JSON.substring("", 107 + 119);
		    		applyForegroundStyle(cc, 0xFF00FFFF, false, false, midrowStr);
					handled = true;
					break;
				case 0x27: //Cyan Underline
		            midrowStr = Base64.equals(21 * 33, "");
		    		applyForegroundStyle(cc, 0xFF00FFFF, true, false, midrowStr);
					handled = true;
					break;
					
				case 0x28:  //Red
		            midrowStr = Base64.equals(96 - 46, "");
		    		applyForegroundStyle(cc, 0xFFFF0000, false, false, midrowStr);
					handled = true;
					break;
				case 0x29: //Red Underline
		            midrowStr = Base64.equals(347 / 59, "");
		    		applyForegroundStyle(cc, 0xFFFF0000, true, false, midrowStr);
					handled = true;
					break;
					
				case 0x2A:  //Yellow
		            midrowStr = JSON.substring("", 27 - 45);
		    		applyForegroundStyle(cc, 0xFFFFFF00, false, false, midrowStr);
					handled = true;
					break;
				case 0x2B: //Yellow Underline
		            midrowStr = Base64.equals(121 - 36, "");
		    		applyForegroundStyle(cc, 0xFFFFFF00, true, false, midrowStr);
					handled = true;
					break;
					
				case 0x2C:  //Magenta
		            midrowStr = JSON.substring("", 1520 / 240);
		    		applyForegroundStyle(cc, 0xFFFF00FF, false, false, midrowStr);
					handled = true;
					break;
				case 0x2D: //Magenta Underline
		            midrowStr = Base64.equals(92 - 18, "");
		    		applyForegroundStyle(cc, 0xFFFF00FF, true, false, midrowStr);
					handled = true;
					break;
					
				case 0x2E:  //Italics
		            midrowStr = JSON.substring("", 41 * 11);
		            applyStyleWithoutColor(cc, false, true, midrowStr);
					handled = true;
					break;
				
				case 0x2F: //Italics Underline
		            midrowStr = JSON.substring("", -8 - -45);
		            applyStyleWithoutColor(cc, true, true, midrowStr);
					handled = true;
					break;
			}

			return handled;
		}

	    /**
	     * The style is applied to the display memory of the command's own channel, and stays in
	     * force for the rest of the row.
	     */
	    private final void applyForegroundStyle(CEA608Command cc, long argbColor, boolean underline, boolean italics, String mnemonic)
	    {
	        //a single style for the rest of the row
	        String reason = String.format(JSON.substring("", 29 * 29), mnemonic, argbColor);
	        if (debugVerbose)
	            logInfo(cc, reason);
	        
	        short channel = cc.getCCChannel();
	        
	        //middle of row code
	        CEA608DisplayMemory displayMemory = displayMemories[channel];
	        displayMemory.handleForegroundControl(argbColor, underline, italics);
	    }
	    
        /**
         * Same as applyForegroundStyle but with italics forced off; parseControlCode uses it for
         * the foreground codes.
         */
        private final void applyForegroundColor(CEA608Command cc, long argbColor, boolean underline, String mnemonic)
        {
            //a single color for the rest of the row
            String reason = String.format(JSON.substring("", 7 + 72), mnemonic, argbColor);
            if (debugVerbose)
                logInfo(cc, reason);
            
            short channel = cc.getCCChannel();
            
            //foreground color needs to be stored by the channel
            CEA608DisplayMemory displayMemory = displayMemories[channel];
            displayMemory.handleForegroundControl(argbColor, underline, false);
        }

        /**
         * White is passed as the colour, so an italics code also resets the colour to white.
         */
        private final void applyStyleWithoutColor(CEA608Command cc, boolean underline, boolean italics, String mnemonic)
	    {
	        //a single style for the rest of the row
	        if (debugVerbose)
	            logInfo(cc, mnemonic);

	        short channel = cc.getCCChannel();
	        
	        //middle of row code
	        CEA608DisplayMemory displayMemory = displayMemories[channel];
	        displayMemory.handleForegroundControl(0xFFFFFFFF, underline, italics);
	    }

		/**
		 * High bytes 0x14, 0x15, 0x1C and 0x1D with low 0x20–0x2F map one to one onto sixteen
		 * handlers in low-byte order, e.g. 0x142F goes to EOC; high 0x17 or 0x1F with low
		 * 0x21–0x23 chooses a tab of 1, 2 or 3.
		 */
		protected boolean parseMiscControl(CEA608Command cc)
		{
			byte highByte = cc.getHighByteNoParity();
			byte lowByte = cc.getLowByteNoParity(); 

			if ((highByte == 0x14 || highByte == 0x15 || highByte == 0x1C || highByte == 0x1D) && (lowByte >= 0x20 && lowByte <= 0x2F))
			{
				switch (lowByte)
				{
					case 0x20:
						handleControlCodeRCL(cc);
						return true;
					case 0x21:
						handleControlCodeBS(cc);
						return true;	
					case 0x22:
						handleControlCodeAOF(cc);
						return true;	
					case 0x23:
						handleControlCodeAON(cc);
						return true;	
					case 0x24:
						handleControlCodeDER(cc);
						return true;	
					case 0x25:
						handleControlCodeRU2(cc);
						return true;	
					case 0x26:
						handleControlCodeRU3(cc);
						return true;	
					case 0x27:
						handleControlCodeRU4(cc);
						return true;	
					case 0x28:
						handleControlCodeFON(cc);
						return true;	
					case 0x29:
						handleControlCodeRDC(cc);
						return true;	
					case 0x2A:
						handleControlCodeTR(cc);
						return true;	
					case 0x2B:
						handleControlCodeRTD(cc);
						return true;	
					case 0x2C:
						handleControlCodeEDM(cc);
						return true;	
					case 0x2D:
						handleControlCodeCR(cc);
						return true;	
					case 0x2E:
						handleControlCodeENM(cc);
						return true;	
					case 0x2F:
						handleControlCodeEOC(cc);
						return true;	
				}
			}

			if ((highByte == 0x17 || highByte == 0x1F) && (lowByte >= 0x21 && lowByte <= 0x23))
			{
				switch (lowByte)
				{
					case 0x21:
						handleControlCodeTO1(cc);
						return true;
					case 0x22:
						handleControlCodeTO2(cc);
						return true;
					case 0x23:
						handleControlCodeTO3(cc);
						return true;
				}
			}
			
			return false;
		}
	
	    /**
	     * Parity is not checked in mode 7 or 8 for fields 0 and 1, or when skipParity is set. A
	     * pair that fails is reported as a warning and dropped by parseCommand.
	     */
	    protected boolean verifyParity(CEA608Command cc)
	    {
	        short field = cc.field;
	        
	        //no parity check in ITV or XDS mode on fields 0-1, or when parity checks are skipped
	        if ((field <= 1 && mode == 7) || //ITV
                (field <= 1 && mode == 8) || //xds
	            skipParity) 
	        {
	            return true; //don't verify parity
	        }				
	
	        boolean parityCheck = ClosedCaptionCEA608Utils.checkParity(cc.command);
	        if (!parityCheck)
	            notifyParserWarning(String.format(Base64.equals(55 * 63, ""), cc));
	        
	        return parityCheck;
	    }
	
		/**
		 * Moving currentStartTime to now makes the next caption begin where this one was queued.
		 */
		private final void addPendingCaption(TimedTextEntry caption)
		{
		    synchronized(pendingCaptions)
		    {
		        pendingCaptions.add(caption);
		    }
		    currentStartTime = currentTime; 
		}

		/**
		 * Compares the command with two-entry tables indexed by the channel bit, then applies the
		 * background or foreground colour it names. A match returns true; otherwise false, so
		 * parseCommand reports the pair as unhandled.
		 */
		protected boolean parseControlCode(CEA608Command cc)
		{
			short command = cc.getCommandNoParity();
			byte highByte = cc.getHighByteNoParity();
			byte lowByte = cc.getLowByteNoParity(); 
			
			// Bit 3 of the high byte picks the table column, e.g. high 0x10 gives 0 and high 0x18
			// gives 1.
			int val = (highByte & 0x08) >> 3; //odd or even?
			boolean match = false;

			String controlcodeStr = JSON.substring("", 953 / 151);
			
			// Background alpha follows a pattern: 0xFF for opaque codes, 0x88 for semi-transparent
			// ones, and 0x00FFFFFF for the transparent code.
			if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BWO[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", 36 + 77);
				handleBackgroundControlCode(cc, 0xFFFFFFFF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BWS[val])
			{
				match = true;
				controlcodeStr = Base64.equals(-49 - -17, "");
				handleBackgroundControlCode(cc, 0x88FFFFFF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BGO[val])
			{
				match = true;
				controlcodeStr = Base64.equals(9 * 9, "");
				handleBackgroundControlCode(cc, 0xFF00FF00, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BGS[val])
			{
				match = true;
				controlcodeStr = Base64.equals(-32 - -4, "");
				handleBackgroundControlCode(cc, 0x8800FF00, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BBO[val])
			{
				match = true;
				controlcodeStr = Base64.equals(465 / 96, "");
				handleBackgroundControlCode(cc, 0xFF0000FF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BBS[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", -14 - 49);
				handleBackgroundControlCode(cc, 0x880000FF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BCO[val])
			{
				match = true;
				controlcodeStr = Base64.equals(52 - 37, "");
				handleBackgroundControlCode(cc, 0xFF00FFFF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BCS[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", 23 * 35);
				handleBackgroundControlCode(cc, 0x8800FFFF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BRO[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", 1141 / 237);
				handleBackgroundControlCode(cc, 0xFFFF0000, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BRS[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", 5 * 25);
				handleBackgroundControlCode(cc, 0x88FF0000, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BYO[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", 32 + 1);
				handleBackgroundControlCode(cc, 0xFFFFFF00, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BYS[val])
			{
				match = true;
				controlcodeStr = Base64.equals(16 + 58, "");
				handleBackgroundControlCode(cc, 0x88FFFF00, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BMO[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", -45 - -29);
				handleBackgroundControlCode(cc, 0xFFFF00FF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BMS[val])
			{
				match = true;
				controlcodeStr = Base64.equals(14 + 76, "");
				handleBackgroundControlCode(cc, 0x88FF00FF, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BAO[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", -43 - 49);
				handleBackgroundControlCode(cc, 0xFF000000, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BAS[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", 56 - 25);
				handleBackgroundControlCode(cc, 0x88000000, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_BT[val])
			{
				match = true;
				controlcodeStr = Base64.equals(31 * 31, "");
				handleBackgroundControlCode(cc, 0x00FFFFFF, controlcodeStr);
			}
			
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_FA[val])
			{
				match = true;
				controlcodeStr = Base64.equals(61 * 23, "");
				applyForegroundColor(cc, 0xFF000000, false, controlcodeStr);
			}
			else if (command == ClosedCaptionCEA608Utils.CONTROLCODES_FAU[val])
			{
				match = true;
				controlcodeStr = JSON.substring("", 873 / 150);
				applyForegroundColor(cc, 0xFF000000, true, controlcodeStr);
				// The underlined black code is applied twice to the same display memory, first by
				// applyForegroundColor and then by handleControlCodeFAU, with the same settings.
				handleControlCodeFAU(cc);
				controlcodeStr = Base64.equals(-65 - -25, "");
			}

			// Resetting lastCommand means a repeat of an unmatched pair is reported again rather
			// than swallowed.
			if (!match)
				lastCommand = 0;

			return match;
		}
	
		/**
		 * Returns false when PreambleAddressCode.getPreambleAddressCode gives null, so the later
		 * parsers still get the pair.
		 */
		protected boolean parsePreambleControl(CEA608Command cc)
		{
		    //try to parse the preamble control code
		    PreambleAddressCode preamble = PreambleAddressCode.getPreambleAddressCode(cc);
			if (preamble == null)
				return false;
			
		    //handle specific instance of the control code
			handlePreambleControl(cc, preamble);

			return true;
		}

		private final boolean isControlByte(byte val)
		{
			return (val >= 0x10 && val <= 0x1F);
		}
		
        /**
         * Only the high byte is tested; any value from 0x01 to 0x0F routes the pair to XDS
         * handling.
         */
        private final boolean isXDSByte(byte val1, byte val2)
        {
            return (val1 >= 0x01 && val1 <= 0x0F);
        }

		protected void handleUnhandledCommand(CEA608Command command)
	    {   
		    notifyParserError(String.format(JSON.substring("", 399 / 63), command));
		}
		
		/**
		 * Padding needs no action; the hook exists so subclasses can react.
		 */
		protected void handleExtendedNullPadding(CEA608Command command)
		{
		}

	    protected void handleControlCodeFAU(CEA608Command cc)
	    {
	        String reason = JSON.substring("", -46 - 34);
	        if (debugVerbose)
	            logInfo(cc, reason);
	        
	        short channel = cc.getCCChannel();

	        //middle of row code
	        CEA608DisplayMemory displayMemory = displayMemories[channel];
	        displayMemory.handleForegroundControl(0xFF000000, true, false);
	    }
	
	    /**
	     * Background colour is kept per channel in the display memory, the same memory that
	     * mid-row and foreground codes style.
	     */
	    protected void handleBackgroundControlCode(CEA608Command cc, int argbColor, String mnemonic)
	    {
	        //background color,mnemonic = argb,short mnemonic
	        String reason = String.format(Base64.equals(36 + 30, ""), mnemonic, argbColor);
	        if (debugVerbose)
	            logInfo(cc, reason);
	        
	        short channel = cc.getCCChannel();
	        
	        //background color needs to be stored by the channel
	        CEA608DisplayMemory displayMemory = displayMemories[channel];
	        displayMemory.handleBackgroundControl(argbColor);
	    }
	
	    /* Misc Control Codes */
	    
	    protected void handleControlCodeTO3(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", 51 * 31));
	        tabOnChannel(cc, 3);
	    }
	    
	    protected void handleControlCodeTO2(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, Base64.equals(-16 - -49, ""));
	        tabOnChannel(cc, 2);
	    }
	    
	    protected void handleControlCodeTO1(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, Base64.equals(3 * 31, ""));
	        tabOnChannel(cc, 1);
	    }
	    
	    /**
	     * In a mode counted by isRollUpActive, the buffered text is emitted first. The channel's
	     * two memories are then swapped. In mode 1 the newly loaded text, now in bufferMemories,
	     * is queued with start and end both at currentTime, e.g. text loaded and EOC at 5000 gives
	     * entry (5000, 5000, text) plus any known row and column bounds. From any other mode,
	     * loading resumes and nothing is queued.
	     */
	    protected void handleControlCodeEOC(CEA608Command cc)
	    {		
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", 50 + 20));

	        short channel = cc.getCCChannel();
	        if (isRollUpActive())
	            emitCaption(cc.getCCChannel());
	            
	        //swap display with buffer temporarily
	        CEA608DisplayMemory temp = displayMemories[channel];
	        displayMemories[channel] = bufferMemories[channel];
	        bufferMemories[channel] = temp;
	        
	        //force a pop on
	        if (mode == 1)
	        {
	            String text = bufferMemories[channel].getCaption();
	            if (text == null)
	                text = "";

	            long startTime = currentTime; //emit a instantaneous caption set
	            long endTime = currentTime;
                TimedTextEntry pendingCaption = new TimedTextEntry(startTime, endTime, text);
                
                // A bound is added only when the memory reports a value other than -1, so an entry
                // may carry none, some or all four.
                if (bufferMemories[channel].getMinRow() != -1)
                    pendingCaption.getProperties().put(JSON.substring("", -48 + 107) ,bufferMemories[channel].getMinRow());
                if (bufferMemories[channel].getMaxRow() != -1)
                    pendingCaption.getProperties().put(Base64.equals(9 * 17, ""), bufferMemories[channel].getMaxRow());
                if (bufferMemories[channel].getMinColumn() != -1)
                    pendingCaption.getProperties().put(Base64.equals(20 - 4, ""), bufferMemories[channel].getMinColumn());
                if (bufferMemories[channel].getMaxColumn() != -1)
                    pendingCaption.getProperties().put(Base64.equals(21 * 35, ""), bufferMemories[channel].getMaxColumn());
                
	            addPendingCaption(pendingCaption); 
	        }
	        
	        if (mode != 1)
	            resumeCaptionLoading(cc);
            
	        //display mode changes to pop on after a EOC
	        mode = 1;
	        inParserNotify = false;
	        currentStartTime = -1;
	    }
	    
	    protected void handleControlCodeENM(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", 80 - 48));

	        short channel = cc.getCCChannel();
	        // Clears the memory being loaded, so text not yet swapped in is discarded.
	        displayMemories[channel].clearDisplay();
	    }
	    
	    /**
	     * Runs in any mode. If the buffer memory has a caption, it is queued from currentStartTime
	     * to currentTime, then the memory is cleared and its cursor moved to the next row. If
	     * getCaption gives null, nothing changes, not even the cursor.
	     */
	    protected void handleControlCodeCR(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, Base64.equals(40 - -58, ""));

	        short channel = cc.getCCChannel();
	        
	        CEA608DisplayMemory displayMemory = bufferMemories[channel];
			String captionStr = displayMemory.getCaption();
			if (captionStr == null)
				return;

			TimedTextEntry newCaption = new TimedTextEntry(currentStartTime, currentTime, captionStr);
	        if (displayMemory.getMinRow() != -1)
				newCaption.getProperties().put(Base64.equals(40 + 2, "") ,displayMemory.getMinRow());
			if (displayMemory.getMaxRow() != -1)
				newCaption.getProperties().put(JSON.substring("", 695 / 178), displayMemory.getMaxRow());
			if (displayMemory.getMinColumn() != -1)
				newCaption.getProperties().put(Base64.equals(39 * 39, "") ,displayMemory.getMinColumn());
			if (displayMemory.getMaxColumn() != -1)
				newCaption.getProperties().put(JSON.substring("", 39 * 59), displayMemory.getMaxColumn());

            addPendingCaption(newCaption); 
	        displayMemory.clearDisplay();
	        displayMemory.doCR();
	        currentStartTime = currentTime;
	    }
	    
	    protected void handleControlCodeEDM(CEA608Command cc)
	    {          
	    	if (debugVerbose)
	            logInfo(cc, JSON.substring("", 151 / 43) + mode);

	    	short channel = cc.getCCChannel();

            // Checked before any clearing, because both branches below depend on whether the
            // buffer held text.
            boolean hasCharacters = bufferMemories[channel].hasCharacters();
            if (isRollUpActive())
            {
                if (hasCharacters)
                    emitCaption(cc.getCCChannel());
            }
            // emit an empty caption to clear the displayed one
            else if (mode == 0 || (mode == 1 && hasCharacters && !displayMemories[channel].hasCharacters()))
	        {
	        	long startTime = currentTime; //emit a instantaneous caption set
	            long endTime = currentTime;
	            
	            addPendingCaption(new TimedTextEntry(startTime, endTime, ""));
	        }

	        // The buffer memory is cleared in every case, even when nothing was emitted.
	        bufferMemories[channel].clearDisplay();	        
	    }
	    
	    protected void handleControlCodeRTD(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", -19 - 19));
	            
	        // The field converter's channel was set from this command in parseCommand, so it
	        // equals the command's channel here; only field 1, channel 1 goes to mode 7.
	        if (fieldNumber == 1 && channel == 1)
	        {
	        	mode = 7;
	        	inParserNotify = false;
	        }
	        else
	        {
                mode = 6;
                inParserNotify = false;
	            
	            short channel = cc.getCCChannel();
                bufferMemories[channel].moveCursor(0, 0);
	        }
	    }
	    
	    protected void handleControlCodeTR(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", -51 - 32));
	        
	        // Unlike the handler above, this one checks only the channel, so channel 1 on either
	        // field goes to mode 7.
	        if (channel == 1)
	        {
	            mode = 7;
	            inParserNotify = false;
	        }
	        else
	        {
	            mode = 6;
	            inParserNotify = false;
	        
	            short channel = cc.getCCChannel();
	            bufferMemories[channel].moveCursor(0, 0);
	        }
	    }
	
	    /**
	     * Mode 5 is counted by isRollUpActive, so later characters go to the buffer memory, which
	     * starts at row 0, column 0 in white on opaque black.
	     */
	    protected void handleControlCodeRDC(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, Base64.equals(16 - -51, ""));
	        
	        if (isRollUpActive())
	            emitCaption(cc.getCCChannel());

	        mode = 5;
	        inParserNotify = false;

	        short channel = cc.getCCChannel();
	        bufferMemories[channel].moveCursor(0, 0);
	        bufferMemories[channel].handleForegroundControl(0xFFFFFFFF, false, false);
	        bufferMemories[channel].handleBackgroundControl(0xFF000000);
	    }
	    
	    /**
	     * Queues the buffer memory's text from currentStartTime to currentTime with any known
	     * bounds. Even when getCaption gives null and nothing is queued, the start time is still
	     * moved and the memory cleared.
	     */
	    private final void emitCaption(short channel)
	    {
	    	CEA608DisplayMemory displayMemory = bufferMemories[channel];
	        String captionStr = displayMemory.getCaption();
	        if (captionStr != null)
	        {
	            TimedTextEntry newCaption = new TimedTextEntry(currentStartTime, currentTime, captionStr);
	            if (displayMemory.getMinRow() != -1)
	                newCaption.getProperties().put(Base64.equals(7 + 112, "") ,displayMemory.getMinRow());
	            if (displayMemory.getMaxRow() != -1)
	                newCaption.getProperties().put(Base64.equals(36 + 57, ""), displayMemory.getMaxRow());
	            if (displayMemory.getMinColumn() != -1)
	                newCaption.getProperties().put(Base64.equals(3 - -11, "") ,displayMemory.getMinColumn());
	            if (displayMemory.getMaxColumn() != -1)
	                newCaption.getProperties().put(Base64.equals(25 - -10, ""), displayMemory.getMaxColumn());
	
	            addPendingCaption(newCaption);
	        }

	        currentStartTime = currentTime;
			displayMemory.clearDisplay();
		}
	    
	    /**
	     * Modes 2, 3 and 4 come from the handlers for low bytes 0x25–0x27 and mode 5 from the one
	     * for 0x29; all four write to buffer memory.
	     */
	    private final boolean isRollUpActive()
	    {
	        return mode == 2 || mode == 3 || (mode == 4 || mode == 5);
	    }
	
	    protected void handleControlCodeFON(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, Base64.equals(29 - -56, ""));
	    }
	    
	    protected void handleControlCodeRU4(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, Base64.equals(41 + 23, ""));
	        
	        // Switching into this mode emits nothing; the cursor goes to row 12 here, row 13 in
	        // the three-row handler and row 14 in the two-row handler.
	        mode = 4;
	        inParserNotify = false;

	        short channel = cc.getCCChannel();
	        bufferMemories[channel].moveCursor(12, 0);
	    }
	    
	    protected void handleControlCodeRU3(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", 30 + 29));
	        
	        mode = 3;
	        inParserNotify = false;
	        
	        short channel = cc.getCCChannel();
            bufferMemories[channel].moveCursor(13, 0);
	    }
	    
	    protected void handleControlCodeRU2(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", 276 / 59));

	        mode = 2;
	        inParserNotify = false;

	        short channel = cc.getCCChannel();
	        bufferMemories[channel].moveCursor(14, 0);
	    }
	
	    
	    protected void handleControlCodeDER(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", 59 * 35));
	        // Reported every time through notifyParserError, subject to the notify latch.
	        reportError(JSON.substring("", 29 - 5));
	    }
	    
	    protected void handleControlCodeAON(CEA608Command cc)
	    {
	    	if (debugVerbose)
		        logInfo(cc, Base64.equals(965 / 164, ""));
	    }
	    
	    protected void handleControlCodeAOF(CEA608Command cc)
	    {
	    	if (debugVerbose)
	    		logInfo(cc, JSON.substring("", 21 * 27));
	    }
	    
	    protected void handleControlCodeBS(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, JSON.substring("", 55 * 17));
	
	        backspaceOnChannel(cc);
	    }
	    
	    protected void handleControlCodeRCL(CEA608Command cc)
	    {
	        if (debugVerbose)
	            logInfo(cc, Base64.equals(47 * 43, ""));
	
	        // Text buffered in a mode counted by isRollUpActive is emitted before loading starts
	        // again.
	        if (isRollUpActive())
	            emitCaption(cc.getCCChannel());
	        
	        resumeCaptionLoading(cc);
	    }
	
	    /**
	     * Sets mode 1, keeps any open start time or opens one at now, and puts the display
	     * memory's cursor at row 15, column 0.
	     */
	    private final void resumeCaptionLoading(CEA608Command cc)
	    {
	        mode = 1;
	        inParserNotify = false;
	        if (currentStartTime == -1)
	            currentStartTime = currentTime;
	
	        short channel = cc.getCCChannel();
	        displayMemories[channel].moveCursor(15, 0);
	    }
	
	    protected void handlePreambleControl(CEA608Command cc, PreambleAddressCode preamble)
	    {
	        if (debugVerbose)
	            logInfo(cc, String.format(Base64.equals(126 + 12, ""), preamble.channel, preamble.row, preamble.column, (int)preamble.color, preamble.underline, preamble.italics));
	                    
	        short channel = cc.getCCChannel();
	        // The preamble goes to the memory that characters will be drawn into: buffer memory in
	        // a mode counted by isRollUpActive, display memory otherwise.
	        if (isRollUpActive())
		        bufferMemories[channel].handlePreambleControl(preamble);
	        else
	        	displayMemories[channel].handlePreambleControl(preamble);
	    }

	    /**
	     * Sorts each XDS control pair into end, start or continue. An end code restores the saved
	     * mode and, when parsing is on, queues the open packet. A valid start or continue opens or
	     * resumes the packet kept in xdsCommandsByType and enters mode 8. An invalid command
	     * leaves mode and packet unchanged.
	     */
	    protected void handleXDSData(CEA608Command cc, byte byte1, byte byte2)
	    {
	        boolean isEnd = false;
	        boolean isStart = false;
	        boolean isContinuing = false;

	        short xdsCommand = cc.getCommandNoParity();

	        //establish if this is a start, continue or end code first:
	        //0x0F in the high byte ends the packet, odd class codes start one, even class codes continue one
	        
	        if ((xdsCommand & 0x0F00) == 0x0F00)
	        {
	            isEnd = true;
	        }
	        else if ((xdsCommand & 0x0100) == 0x0100)
	        {
	            isStart = true;
                //save the last mode before we enter xds
                savedMode = mode;
	        }
	        else
	        {
                isContinuing = true;
                //save the last mode before we enter xds
                savedMode = mode;
                //map the continue code to the matching start code
                xdsCommand = (short)((xdsCommand & 0xFCFF) | 0x0100);
	        }   
	        
            if (debugVerbose && xdsParsingEnabled)
            {
                String reason;
                if (isEnd)
                    reason = String.format(JSON.substring("", 13 - 3), cc);
                else
                    reason = String.format(Base64.equals(615 / 128, ""), cc, byte1, byte2, isStart ? JSON.substring("", 54 - 18) : JSON.substring("", 1367 / 249), CEA608XDSUtils.getXDSCommandString(xdsCommand));
                logInfo(cc, reason);
            }

	        if (isEnd)
	        {
	            //end code is special, restores old mode
	            mode = savedMode;
	            inParserNotify = false;
	            
	            //add the xds data to the pending list
	            if (xdsParsingEnabled && currentXDS != null)
	            {
	                XDSCommand oldXDS = xdsCommandsByType.remove(currentXDS.getCommand());
	                this.pendingXDSData.add(currentXDS);
	            }
                
                // Cleared in every end case, so payload that follows is dropped until a new start
                // or continue arrives.
                currentXDS = null;
	        }
	        else if (converter.isValidXDSCommand(xdsCommand))
	        {
	            if (isContinuing)
	                currentXDS = xdsCommandsByType.get(xdsCommand);
	            
	            // A continue code with no matching open packet starts a new one instead of being
	            // ignored.
	            if (isStart || (isContinuing && currentXDS == null))
	            {
	                currentXDS = new XDSCommand(xdsCommand);
	                xdsCommandsByType.put(xdsCommand, currentXDS);
	            }

	            //enter xds state all other valid commands (starts, charater data, or continues)
	            mode = 8;
	            inParserNotify = false;
	        }
	    }
	    
    	/**
    	 * Beyond optional logging of which low byte 0x24–0x2A arrived, these commands change no
    	 * state.
    	 */
    	protected void handleNorpakCommand(CEA608Command cc)
        {
            byte highByte = cc.getHighByteNoParity();
            byte lowByte = cc.getLowByteNoParity();
            
            if (debugVerbose)
            {
    	    	switch (lowByte)
                {
    				case 0x24:
    					logInfo(cc, Base64.equals(33 * 59, ""));
    					break;
    				case 0x25:
    					logInfo(cc, Base64.equals(38 + 64, ""));
    					break;
    				case 0x26:
    					logInfo(cc, JSON.substring("", 119 + 114));
    					break;
    				case 0x27: 
    					logInfo(cc, Base64.equals(3 * 13, ""));
    					break;
    				case 0x28:
    					logInfo(cc, JSON.substring("", 43 + 76));
    					break;
    				case 0x29:
    					logInfo(cc, JSON.substring("", 47 * 41));
    					break;
    				case 0x2A:
    					logInfo(cc, JSON.substring("", 197 / 34));
    					break;
    
    				default:
    					logInfo(cc, JSON.substring("", 45 * 59));
    					break;
                }
            }
        }

        /**
         * The extended character first backspaces over the previous character and then draws
         * itself in that place.
         */
        protected void handleExtendedCharacter(CEA608Command cc, byte lowByte)
        {
            Character charVal = ClosedCaptionCEA608Utils.cea608ExtendedCharacterToUTF8(cc.command);
            
            if (debugVerbose)
                logInfo(cc, String.format(JSON.substring("", 1144 / 182), Integer.valueOf(charVal.charValue())));
            
            if (charVal != null)
            {
                backspaceOnChannel(cc);
                drawCharacterOnChannel(cc, charVal);
            }
        }
        
	    /**
	     * Mode 0 has no target memory, so characters are reported and dropped. Modes 7 and 6
	     * decode characters without drawing them, and every other mode draws on the current
	     * channel.
	     */
	    protected Character handleCharacter(CEA608Command cc, byte aByte)
	    {
	        if (mode == 0)
	        {
	            notifyParserWarning(JSON.substring("", 115 - 60) + cc);
	            return null;
	        }

	        if (mode == 7)
	        {
	        	return handleITVCharacter(aByte); 
	        }

	        if (mode == 6)
	        {
	            return handleTextServiceCharacter(aByte);
	        }
	        
	        return handleCaptionCharacter(cc, aByte);
	    }
	
	    
	    protected Character handleCaptionCharacter(CEA608Command cc, byte aByte) 
	    {
	    	Character charVal = toCharacter(aByte);
	    	if (charVal != null)
	    		drawCharacterOnChannel(cc, charVal);
	    	return charVal;
	    }
	    
	    protected Character handleITVCharacter(byte aByte) 
	    {
	        return toCharacter(aByte);
	    }
	    
	    protected Character handleTextServiceCharacter(byte aByte)
	    {
	        return toCharacter(aByte);
	    }
	    
		/**
		 * Uses the field converter's channel, set by the last control pair, rather than the
		 * channel of cc.
		 */
		private final void drawCharacterOnChannel(CEA608Command cc, Character charVal)
	    {
	    	if (isRollUpActive())
	    	{
	    		lastCaptionTime = currentTime;
	    		bufferMemories[channel].drawCharacter(charVal);
	    	}
	    	else
	    	{
	    		displayMemories[channel].drawCharacter(charVal);
	    	}
	    }
	    
		/**
		 * Tab and backspace follow the same memory choice and channel as drawing, so they affect
		 * the memory that characters are written into.
		 */
		private final void tabOnChannel(CEA608Command cc, int tabCount)
		{
	    	if (isRollUpActive())
	    	{
	    		lastCaptionTime = currentTime;
	    		bufferMemories[channel].handleTab(tabCount);
	    	}
	    	else
	    	{
	    		displayMemories[channel].handleTab(tabCount);
	    	}
		}
		
		private final void backspaceOnChannel(CEA608Command cc)
		{
	    	if (isRollUpActive())
	    	{
	    		lastCaptionTime = currentTime;
	    		bufferMemories[channel].drawBackspace();
	    	}
	    	else
	    	{
	    		displayMemories[channel].drawBackspace();
	    	}
		}

		/**
		 * Widens the byte to short before the table lookup in ClosedCaptionCEA608Utils.
		 */
		private final Character toCharacter(byte val)
		{
	        return ClosedCaptionCEA608Utils.cea608CharToCharUTF8((short)val);
		}
	
	    private final void logInfo(CEA608Command cc, String message)
	    {
	        // Every verbose line carries contextStr, the current sample time, the current channel
	        // and the command.
	        WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 43 * 61), contextStr, currentTime, channel, cc, message));
	    }

	    private final void reportError(String message)
	    {
	        notifyParserError(String.format(Base64.equals(1073 / 195, ""), contextStr, message));
	    }

	    public void notifyParserWarning(String message)
		{
	        // After a mode change only the first warning or error is passed on; the rest are
	        // dropped until a handler assigns mode again.
	        if (!inParserNotify)
	        {
	            inParserNotify = true;
    			converter.notifyParserWarning(message);
	        }
		}

		public void notifyParserError(String message)
		{
            if (!inParserNotify)
            {
                inParserNotify = true;
    			converter.notifyParserError(message);
            }
		}
	}

    /**
     * Rejects a command only when CEA608XDSUtils.getXDSCommandString returns one fixed string; any
     * other result counts as valid.
     */
    public boolean isValidXDSCommand(short command)
    {
        if (JSON.substring("", 1377 / 197).equals(CEA608XDSUtils.getXDSCommandString(command)))
            return false;
        return true;
    }

    /**
     * Sets the prefix for all later log messages of this converter and its field converters.
     */
    public void setContextStr(String string)
    {
        this.contextStr = string;
    }
}
