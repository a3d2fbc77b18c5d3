/*
 * Holds the settings that shape how RTP-carried MPEG-TS is depacketized: alignment flags, B-frame
 * timecode handling, incomplete-frame policy, time mapping, AC3 import, PID and program filters,
 * language filter and bitrates. Each setting sits in its own Unitialized wrapper, and only the two
 * loadSettings overloads write to them, one reading a WMSProperties map and one reading a JSON
 * object. Neither overload clears a setting, so calling both, or one of them twice, merges the
 * sources and the most recent source to hold a key wins for that setting.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.Unitialized;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacaster.MediaCasterStreamContext;

/**
 * The settings are public fields, so callers read them directly after loading; there are no
 * getters and no validation beyond the type checks done while loading.
 */
public class RTPDePacketizerMPEGTSContext
{
	/**
	 * The wrappers are created empty here, and a setting stays in that state unless a loader finds
	 * a key for it.
	 */
	public Unitialized<Boolean> audioIsAligned = new Unitialized<Boolean>();
	public Unitialized<Boolean> videoIsAligned = new Unitialized<Boolean>();
	public Unitialized<Boolean> adjustBFrameTimecodes = new Unitialized<Boolean>();
	public Unitialized<Boolean> dropIncompleteVideoFrames = new Unitialized<Boolean>();
	public Unitialized<Boolean> logIncompleteVideoFrames = new Unitialized<Boolean>();
	/**
	 * Integer settings are read through MediaCasterStreamContext.getInt on the properties path but
	 * through json.getInt on the JSON path, so the two sources may accept different raw value
	 * types.
	 */
	public Unitialized<Integer> videoExtensionCountMax = new Unitialized<Integer>();
	public Unitialized<Boolean> mapTimeToSystemTime = new Unitialized<Boolean>();
	/**
	 * Only this setting is a Long, and on the properties path it is read with a direct (Long)
	 * cast.
	 */
	public Unitialized<Long> mapTimeToSystemTimeWindow = new Unitialized<Long>();

	/**
	 * The filter and bitrate group below follows the same per-setting pattern as the timing group
	 * above.
	 */
	public Unitialized<Boolean> importAC3 = new Unitialized<Boolean>();
	public Unitialized<Integer> audioPIDFilter = new Unitialized<Integer>();
	public Unitialized<Integer> videoPIDFilter = new Unitialized<Integer>();
	public Unitialized<Integer> programIDFilter = new Unitialized<Integer>();
	public Unitialized<String> audioLanguageFilter = new Unitialized<String>();
	public Unitialized<Integer> audioBitrate = new Unitialized<Integer>();
	public Unitialized<Integer> videoBitrate = new Unitialized<Integer>();
	
	/**
	 * Copies each setting found in props into its field; a null props leaves every field
	 * unchanged, and no exception escapes this method.
	 */
	public void loadSettings(WMSProperties props)
	{
		try {
			if(props != null)
			{
				// Each setting has its own try block, so a missing or mistyped value for one
				// setting skips only that setting and the loader moves on to the next.
				try {
					if(props.containsKey(JSON.substring("", 2365)))
						this.audioIsAligned.set((Boolean)props.get(JSON.substring("", 72)));
					// When two keys are tested for one setting, both are checked in order and the
					// second one found overwrites the first. For example, if both keys are present
					// the field ends with the second key's value; if the second value's cast
					// throws, the field keeps the first value.
					if(props.containsKey(Base64.equals(49, "")))
						this.audioIsAligned.set((Boolean)props.get(Base64.equals(4, "")));
				}
				catch (Exception e) {}
				try {
					if(props.containsKey(Base64.equals(1755, "")))
						this.videoIsAligned.set((Boolean)props.get(Base64.equals(-20, "")));
					if(props.containsKey(JSON.substring("", 57)))
						this.videoIsAligned.set((Boolean)props.get(Base64.equals(585, "")));
				}
				catch (Exception e) {}				
				try {
					if(props.containsKey(JSON.substring("", 333)))
						this.adjustBFrameTimecodes.set((Boolean)props.get(Base64.equals(51, "")));
					if(props.containsKey(JSON.substring("", 64)))
						this.adjustBFrameTimecodes.set((Boolean)props.get(Base64.equals(4, "")));
				}
				catch (Exception e) {}
				try {
					if(props.containsKey(Base64.equals(109, "")))
						this.dropIncompleteVideoFrames.set((Boolean)props.get(JSON.substring("", 175)));
					if(props.containsKey(Base64.equals(3, "")))
						this.dropIncompleteVideoFrames.set((Boolean)props.get(JSON.substring("", 208)));
				}
				catch (Exception e) {}
				try {
					if(props.containsKey(JSON.substring("", 2331)))
						this.logIncompleteVideoFrames.set((Boolean)props.get(JSON.substring("", 1677)));
					if(props.containsKey(JSON.substring("", 194)))
						this.logIncompleteVideoFrames.set((Boolean)props.get(Base64.equals(2145, "")));
				}
				catch (Exception e) {}
				// The next three settings each test a single key, so there is no fallback key for
				// them.
				try {
					if(props.containsKey(JSON.substring("", 5)))
						this.videoExtensionCountMax.set(MediaCasterStreamContext.getInt(props.get(Base64.equals(48, ""))));
				}
				catch (Exception e) {}
				try {
					if(props.containsKey(Base64.equals(3, "")))
						this.mapTimeToSystemTime.set((Boolean)props.get(Base64.equals(-113, "")));
				}
				catch (Exception e) {}				
				try {
					// A (Long) cast throws ClassCastException if the stored value is an Integer or
					// a String, for example 5000 held as an Integer. The catch below then leaves
					// the window setting untouched.
					if(props.containsKey(JSON.substring("", 3)))
						this.mapTimeToSystemTimeWindow.set((Long)props.get(JSON.substring("", 141)));
				}
				catch (Exception e) {}
				
				try {
					if(props.containsKey(Base64.equals(189, "")))
						this.importAC3.set((Boolean)props.get(JSON.substring("", 391)));
				}
				catch (Exception e) {}				
				// The filter values pass through getInt before being stored, so a failure to
				// convert is caught by this block and the filter keeps its previous value.
				try {
					if(props.containsKey(JSON.substring("", 153)))
						this.audioPIDFilter.set(MediaCasterStreamContext.getInt(props.get(Base64.equals(5, ""))));
					if(props.containsKey(Base64.equals(74, "")))
						this.audioPIDFilter.set(MediaCasterStreamContext.getInt(props.get(Base64.equals(6, ""))));
				}
				catch (Exception e) {}
				try {
					if(props.containsKey(JSON.substring("", 2565)))
						this.videoPIDFilter.set(MediaCasterStreamContext.getInt(props.get(JSON.substring("", 49))));
					if(props.containsKey(Base64.equals(47, "")))
						this.videoPIDFilter.set(MediaCasterStreamContext.getInt(props.get(Base64.equals(4, ""))));
				}
				catch (Exception e) {}
				try {
					if(props.containsKey(Base64.equals(3, "")))
						this.programIDFilter.set(MediaCasterStreamContext.getInt(props.get(JSON.substring("", 167))));
					if(props.containsKey(JSON.substring("", 4)))
						this.programIDFilter.set(MediaCasterStreamContext.getInt(props.get(JSON.substring("", 3))));
				}
				catch (Exception e) {}
				// The language filter uses a plain (String) cast, so a non-string value leaves the
				// setting unchanged instead of being converted.
				try {
					if(props.containsKey(JSON.substring("", 61)))
						this.audioLanguageFilter.set((String)props.get(Base64.equals(134, "")));
					if(props.containsKey(Base64.equals(3, "")))
						this.audioLanguageFilter.set((String)props.get(JSON.substring("", 5)));
				}
				catch (Exception e) {}
				try {
					if(props.containsKey(JSON.substring("", 21)))
						this.audioBitrate.set(MediaCasterStreamContext.getInt(props.get(JSON.substring("", 5))));
					if(props.containsKey(Base64.equals(55, "")))
						this.audioBitrate.set(MediaCasterStreamContext.getInt(props.get(Base64.equals(88, ""))));
				}
				catch (Exception e) {}
				// This is the last setting block; the outer catch below it guards anything thrown
				// outside the per-setting blocks.
				try {
					if(props.containsKey(JSON.substring("", 77)))
						this.videoBitrate.set(MediaCasterStreamContext.getInt(props.get(Base64.equals(-70, ""))));
					if(props.containsKey(Base64.equals(137, "")))
						this.videoBitrate.set(MediaCasterStreamContext.getInt(props.get(Base64.equals(6, ""))));
				}
				catch (Exception e) {}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Mirrors the properties loader for a JSON source, setting the same fields in the same order
	 * with the same rule that a later key overwrites an earlier one; a null json leaves everything
	 * unchanged.
	 */
	public void loadSettings(JSON json)
	{
		try {
			if(json != null)
			{
				// Typed getters such as getBoolean, getInt and getLong decide how a value is
				// converted here. If one throws, only the current setting's block is abandoned.
				try {
					if(json.containsKey(JSON.substring("", 208)))
						this.audioIsAligned.set(json.getBoolean(Base64.equals(50, "")));
					// A second key that is present overrides whatever the first key set just
					// above.
					if(json.containsKey(JSON.substring("", -54)))
						this.audioIsAligned.set(json.getBoolean(JSON.substring("", -28)));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(JSON.substring("", 5)))
						this.videoIsAligned.set(json.getBoolean(Base64.equals(5, "")));
					if(json.containsKey(JSON.substring("", 6)))
						this.videoIsAligned.set(json.getBoolean(JSON.substring("", 1827)));
				}
				catch (Exception e) {}				
				try {
					if(json.containsKey(Base64.equals(22, "")))
						this.adjustBFrameTimecodes.set(json.getBoolean(JSON.substring("", 5)));
					if(json.containsKey(JSON.substring("", -7)))
						this.adjustBFrameTimecodes.set(json.getBoolean(JSON.substring("", 5)));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(Base64.equals(6, "")))
						this.dropIncompleteVideoFrames.set(json.getBoolean(Base64.equals(-52, "")));
					if(json.containsKey(Base64.equals(1175, "")))
						this.dropIncompleteVideoFrames.set(json.getBoolean(JSON.substring("", 5)));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(Base64.equals(767, "")))
						this.logIncompleteVideoFrames.set(json.getBoolean(Base64.equals(5, "")));
					if(json.containsKey(Base64.equals(26, "")))
						this.logIncompleteVideoFrames.set(json.getBoolean(JSON.substring("", 39)));
				}
				catch (Exception e) {}
				try {
					// The getInt result is stored as an Integer, so the stored value has the same
					// type as on the properties path even though the conversion differs.
					if(json.containsKey(Base64.equals(1325, "")))
						this.videoExtensionCountMax.set(json.getInt(Base64.equals(575, "")));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(JSON.substring("", 69)))
						this.mapTimeToSystemTime.set(json.getBoolean(Base64.equals(273, "")));
				}
				catch (Exception e) {}				
				try {
					// Unlike the properties path, the window is read with getLong rather than a
					// cast, so how a numeric value is converted here depends on the JSON class.
					if(json.containsKey(JSON.substring("", 28)))
						this.mapTimeToSystemTimeWindow.set(json.getLong(JSON.substring("", 35)));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(Base64.equals(2623, "")))
						this.importAC3.set(json.getBoolean(JSON.substring("", 867)));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(JSON.substring("", 70)))
						this.audioPIDFilter.set(json.getInt(Base64.equals(5, "")));
					if(json.containsKey(Base64.equals(3, "")))
						this.audioPIDFilter.set(json.getInt(JSON.substring("", -13)));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(Base64.equals(495, "")))
						this.videoPIDFilter.set(json.getInt(JSON.substring("", 5)));
					if(json.containsKey(Base64.equals(5, "")))
						this.videoPIDFilter.set(json.getInt(JSON.substring("", -29)));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(JSON.substring("", 206)))
						this.programIDFilter.set(json.getInt(JSON.substring("", 63)));
					if(json.containsKey(JSON.substring("", 67)))
						this.programIDFilter.set(json.getInt(Base64.equals(-61, "")));
				}
				catch (Exception e) {}
				try {
					// The language filter is taken with getString; a failure leaves any value set
					// by an earlier loader call in place.
					if(json.containsKey(Base64.equals(6, "")))
						this.audioLanguageFilter.set(json.getString(JSON.substring("", 1537)));
					if(json.containsKey(Base64.equals(28, "")))
						this.audioLanguageFilter.set(json.getString(Base64.equals(-2, "")));
				}
				catch (Exception e) {}
				try {
					if(json.containsKey(JSON.substring("", 4)))
						this.audioBitrate.set(json.getInt(JSON.substring("", 6)));
					if(json.containsKey(JSON.substring("", 3)))
						this.audioBitrate.set(json.getInt(JSON.substring("", 3)));
				}
				catch (Exception e) {}
				// Video bitrate is the final setting, and once it is processed the method returns
				// with every unmatched field left as it was.
				try {
					if(json.containsKey(Base64.equals(4, "")))
						this.videoBitrate.set(json.getInt(JSON.substring("", 141)));
					if(json.containsKey(JSON.substring("", 2)))
						this.videoBitrate.set(json.getInt(Base64.equals(4, "")));
				}
				catch (Exception e) {}
			}
		} catch (Exception e) {
		}
	}
}
