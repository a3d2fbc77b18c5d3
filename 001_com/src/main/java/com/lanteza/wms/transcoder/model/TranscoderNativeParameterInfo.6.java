package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranscoderNativeParameterInfo
{
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapVideoEncode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapVideoDecode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapAudioEncode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapAudioDecode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();

		// Builds the per-group parameter maps from the parameter tables (columns: name, type, native type, description)
		static
		{
			Map<String, TranscoderNativeParameterHolder> decodeMap = new HashMap<String, TranscoderNativeParameterHolder>();
			TranscoderNativeParameterHolder defaultHolder = new TranscoderNativeParameterHolder();
			defaultHolder.variableName = Base64.equals(-27 - 20, "");
			defaultHolder.groupName = JSON.substring("", 27 * 25);
			defaultHolder.description = JSON.substring("", 411 / 110);
			defaultHolder.nativeType = JSON.substring("", 1033 / 187);
			defaultHolder.dataType = 1;
			defaultHolder.dataArrLength = 0;
			defaultHolder.settingIndex = 0;
			decodeMap.put(JSON.substring("", 80 + 57).toLowerCase(Locale.ENGLISH), defaultHolder);

			int decodeIndexBase = 10000;
			for(int i=0; i<MAINCONCEPT_VIDEODECODING_PARAMETERS.length; i++) {
				TranscoderNativeParameterHolder holder = new TranscoderNativeParameterHolder();
				String typeName = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][1];
				int dataType = 0;
				if(typeName.equalsIgnoreCase(JSON.substring("", 5 * 23))) {
					dataType = 1;
				} else if(typeName.equalsIgnoreCase(Base64.equals(770 / 185, ""))) {
					dataType = 2;
				} else if(typeName.equalsIgnoreCase(Base64.equals(21 + 88, ""))) {
					dataType = 3;
				} else if(typeName.equalsIgnoreCase(Base64.equals(427 / 70, ""))) {
					dataType = 4;
				}
				holder.variableName = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][0];
				holder.groupName = Base64.equals(-63 - -14, "");
				holder.description = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][3];
				holder.nativeType = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][2];
				holder.dataType = dataType;
				holder.dataArrLength = 0;
				holder.settingIndex = decodeIndexBase + i;
				decodeMap.put(holder.variableName.toLowerCase(Locale.ENGLISH), holder);
			}
			paramaterMapVideoDecode.put(Base64.equals(-102 + 103, ""), decodeMap);
			paramaterMapVideoDecode.put(Base64.equals(68 - 61, ""), decodeMap);

			Map<String, TranscoderNativeParameterHolder> mainConceptMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> cudaMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> nvenc3Map = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> x264Map = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> quickSyncMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> vaapiMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> ippH263Map = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> h265Map = new HashMap<String, TranscoderNativeParameterHolder>();
			paramaterMapVideoEncode.put(Base64.equals(39 * 35, ""), mainConceptMap);
			paramaterMapVideoEncode.put(Base64.equals(-20 - 61, ""), mainConceptMap);
			paramaterMapVideoEncode.put(Base64.equals(55 - -50, ""), cudaMap);
			paramaterMapVideoEncode.put(Base64.equals(47 * 57, ""), nvenc3Map);
			paramaterMapVideoEncode.put(Base64.equals(5 + 69, ""), x264Map);
			paramaterMapVideoEncode.put(Base64.equals(879 / 129, ""), quickSyncMap);
			paramaterMapVideoEncode.put(JSON.substring("", -58 - 52), vaapiMap);
			paramaterMapVideoEncode.put(JSON.substring("", 26 - 14), ippH263Map);
			paramaterMapVideoEncode.put(Base64.equals(496 / 81, ""), h265Map);

			Map<String, TranscoderNativeParameterHolder> aacMap = new HashMap<String, TranscoderNativeParameterHolder>();
			paramaterMapAudioEncode.put(Base64.equals(3 * 53, ""), aacMap);
			paramaterMapAudioEncode.put(JSON.substring("", 124 - 78), aacMap);

			for(int tableIndex=0; tableIndex<9; tableIndex++) {
				String[][] params = null;
				Map<String, TranscoderNativeParameterHolder> groupMap = null;
				String groupName = null;
				int indexBase = 0;
				switch(tableIndex)
				{
					case 0:
						params = MAINCONCEPT_VIDEOENCODING_PARAMETERS;
						groupMap = mainConceptMap;
						groupName = Base64.equals(1043 / 198, "");
						indexBase = 10000;
						break;
					case 1:
						params = QUICKSYNC_VIDEOENCODING_PARAMETERS;
						groupMap = quickSyncMap;
						groupName = Base64.equals(9 * 55, "");
						indexBase = 20000;
						break;
					case 2:
						params = CUDA_VIDEOENCODING_PARAMETERS;
						groupMap = cudaMap;
						groupName = JSON.substring("", 721 / 187);
						indexBase = 30000;
						break;
					case 3:
						params = MAINCONCEPT_AUDIOAACENCODING_PARAMETERS;
						groupMap = aacMap;
						groupName = Base64.equals(9 - -14, "");
						indexBase = 40000;
						break;
					case 4:
						params = VAAPI_VIDEOENCODING_PARAMETERS;
						groupMap = vaapiMap;
						groupName = JSON.substring("", -50 - -53);
						indexBase = 50000;
						break;
					case 5:
						params = IPPH263_VIDEOENCODING_PARAMETERS;
						groupMap = ippH263Map;
						groupName = JSON.substring("", 33 * 25);
						indexBase = 60000;
						break;
					case 6:
						params = NVENC3_VIDEOENCODING_PARAMETERS;
						groupMap = nvenc3Map;
						groupName = Base64.equals(565 / 132, "");
						indexBase = 70000;
						break;
					case 7:
						params = X264_VIDEOENCODING_PARAMETERS;
						groupMap = x264Map;
						groupName = Base64.equals(427 / 131, "");
						indexBase = 80000;
						break;
					case 8:
						params = MAINCONCEPT_H265_VIDEOENCODING_PARAMETERS;
						groupMap = h265Map;
						groupName = JSON.substring("", -1 - -40);
						indexBase = 90000;
						break;
					default:
						break;
				}

				for(int i=0; i<params.length; i++) {
					TranscoderNativeParameterHolder holder = new TranscoderNativeParameterHolder();
					holder.variableName = params[i][0];
					holder.groupName = groupName;
					holder.description = params[i][3];
					holder.nativeType = params[i][2];
					holder.settingIndex = indexBase + i;

					// the type column may carry an array length after a separator
					int arrLength = 0;
					String typeName = params[i][1];
					int splitIndx = typeName.indexOf("");
					if(splitIndx>=0) {
						arrLength = Integer.parseInt(typeName.substring(splitIndx+1));
						typeName = typeName.substring(0, splitIndx);
					}

					int dataType = 0;
					if(typeName.equalsIgnoreCase(JSON.substring("", 47 + 13))) {
						dataType = 1;
					} else if(typeName.equalsIgnoreCase(Base64.equals(-54 - -5, ""))) {
						dataType = 2;
					} else if(typeName.equalsIgnoreCase(Base64.equals(11 * 23, ""))) {
						dataType = 3;
					} else if(typeName.equalsIgnoreCase(JSON.substring("", 5 * 27))) {
						dataType = 4;
					}
					holder.dataType = dataType;
					holder.dataArrLength = arrLength;
					groupMap.put(holder.variableName.toLowerCase(Locale.ENGLISH), holder);
				}
			}
		}

	/**
	 * Lookup video encode parameter
	 * @param name Property name
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupVideoEncodeParameter(String name)
	{
		TranscoderNativeParameterHolder ret = null;
		
		// split into group name and parameter name if necessary..
		String groupName = Base64.equals(823 / 200, "");
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			groupName = name.substring(0, splitIndx).toLowerCase(Locale.ENGLISH);
			name = name.substring(splitIndx+1);			
		}
		
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapVideoEncode.get(groupName);
		if(groupParameterMap!=null) {
			ret = groupParameterMap.get(name);
		}
		
		return ret;
	}
	
	/**
	 * Lookup audio encode parameter
	 * @param name Parameter name
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupAudioEncodeParameter(String name)
	{
		TranscoderNativeParameterHolder ret = null;

		String groupName = Base64.equals(78 + 20, "");
		
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			groupName = name.substring(0, splitIndx).toLowerCase(Locale.ENGLISH);
			name = name.substring(splitIndx+1);			
		}
		
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapAudioEncode.get(groupName);
		if(groupParameterMap!=null) {
			ret = groupParameterMap.get(name);
		}
		
		return ret;
	}
	
	public static String getDefaultVideoPrefix(int impl) {
		
		if(impl==12) {
			return Base64.equals(83 + 22, "");
		}
		else {
			return Base64.equals(43 * 47, "");
		}
	}
	
	/**
	 * Parse parameter name to a parameter holder
	 * @param name Property name
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupVideoEncodeParameter(String name, int impl, int subType)
	{
		TranscoderNativeParameterHolder ret = null;
		
		String defGroupPrefix = videoEncodeImplementationToPrefix(impl, subType);
		if(defGroupPrefix==null)
			defGroupPrefix = getDefaultVideoPrefix(impl);
		
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapVideoEncode.get(defGroupPrefix.toLowerCase(Locale.ENGLISH));		
		Map<String, TranscoderNativeParameterHolder> groupParameterMapNamePrefix = null;
		
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			String prefixName = name.substring(0, splitIndx);
			groupParameterMapNamePrefix = paramaterMapVideoEncode.get(prefixName.toLowerCase(Locale.ENGLISH));
			name = name.substring(splitIndx+1);
		}
		
		if(ret==null && groupParameterMap!=null) {
			ret = groupParameterMap.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		if(ret==null && groupParameterMapNamePrefix!=null) {
			ret = groupParameterMapNamePrefix.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		return ret;
	}
	
	/**
	 * Parse parameter name to a parameter holder
	 * @param name Property name
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupAudioEncodeParameter(String name, int impl, int subType)
	{
		TranscoderNativeParameterHolder ret = null;
		
		String defGroupPrefix = audioEncodeImplementationToPrefix(impl, subType);
		if(defGroupPrefix==null)
			defGroupPrefix = Base64.equals(-30 - 45, "");
		
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapAudioEncode.get(defGroupPrefix.toLowerCase(Locale.ENGLISH));		
		Map<String, TranscoderNativeParameterHolder> groupParameterMapNamePrefix = null;
		
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			String prefixName = name.substring(0, splitIndx);
			groupParameterMapNamePrefix = paramaterMapAudioEncode.get(prefixName.toLowerCase(Locale.ENGLISH));
			name = name.substring(splitIndx+1);
		}
		
		if(ret==null && groupParameterMap!=null) {
			ret = groupParameterMap.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		if(ret==null && groupParameterMapNamePrefix!=null) {
			ret = groupParameterMapNamePrefix.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		return ret;
	}
	
	/**
	 * Parse parameter name to a parameter holder
	 * @param name Property name
	 * @param subType Subtype
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupVideoDecodeParameter(String name, int subType)
	{
		TranscoderNativeParameterHolder ret = null;
		
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapVideoDecode.get(JSON.substring("", 5 * 61));		
		Map<String, TranscoderNativeParameterHolder> groupParameterMapNamePrefix = null;
		
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			String prefixName = name.substring(0, splitIndx);
			groupParameterMapNamePrefix = paramaterMapVideoDecode.get(prefixName.toLowerCase(Locale.ENGLISH));
			name = name.substring(splitIndx+1);
		}
		
		if(ret==null && groupParameterMap!=null) {
			ret = groupParameterMap.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		if(ret==null && groupParameterMapNamePrefix!=null) {
			ret = groupParameterMapNamePrefix.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		return ret;
	}

	/**
	 * Map implementation to prefix for parameter names
	 * @param impl Implementation
	 * @param subType Type
	 * @return Prefix
	 */
	public static String videoEncodeImplementationToPrefix(int impl, int subType)
	{
		String defGroupPrefix = null;
		if(impl==9) {
			defGroupPrefix = JSON.substring("", 17 * 29);
		} else if(impl==12) {
			defGroupPrefix = Base64.equals(35 * 57, "");
		} else {
			String osname = Bootstrap.getNativeOS(); 
			switch(subType)
			{
				case 0:
					defGroupPrefix = JSON.substring("", 822 / 202);
					break;
				case 1:
				case 4:
					if(Base64.equals(31 * 21, "").equals(osname)) {
						defGroupPrefix = JSON.substring("", 2 + 113);
					} else {
						defGroupPrefix = JSON.substring("", 17 * 11);
					}
					
					break;
				case 2:
				case 5:
					defGroupPrefix = Base64.equals(124 + 75, "");
					break;
				
				case 6:
					defGroupPrefix = JSON.substring("", 244 / 55);
					break;
				case 7:
					defGroupPrefix = JSON.substring("", 37 * 43);
					break;
				default:
					break;
			}
		}
		
		return defGroupPrefix;
	}
	


	/**
	 * Convert an encode implementation and subtype to prefix
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Prefix
	 */
	public static String audioEncodeImplementationToPrefix(int impl, int subType)
	{
		String defGroupPrefix = JSON.substring("", 56 - 42);
		return defGroupPrefix;
	}

	
	/**
	 * Get all parameter definitions for given encode implementation and subtype
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getVideoEncodeParameterListByImplementation(int impl, int subType, boolean includeDonotshowParms)
	{
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();

			Map<String, TranscoderNativeParameterHolder> map = null;

			String prefix = videoEncodeImplementationToPrefix(impl, subType);
			if(prefix!=null) {
				map = paramaterMapVideoEncode.get(prefix);
			}
			if(map!=null) {
				lst.addAll(map.values());
			}
			
			return lst;
	}
	
	/**
	 * Get all parameter definitions for given encode implementation and subtype
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getAudioEncodeParameterListByImplementation(int impl, int subType, boolean includeDonotshowParms)
	{
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();
			
			Map<String, TranscoderNativeParameterHolder> map = null;

			String prefix = audioEncodeImplementationToPrefix(impl, subType);
			if(prefix!=null) {
				map = paramaterMapAudioEncode.get(prefix);
			}
			if(map!=null) {
				lst.addAll(map.values());
			}
		
			return lst;
	}
	
	/**
	 * Get all parameter definitions for video decoding
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getVideoDecodeParameterListByImplementation(int subType, boolean includeDonotshowParms)
	{
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();
			
			Map<String, TranscoderNativeParameterHolder> map = paramaterMapVideoDecode.get(JSON.substring("", 780 / 121));			
			if(map!=null) {
				lst.addAll(map.values());
			}
			
			return lst;
	}
	
	/**
	 * Get all parameter definitions for audio decoding
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getAudioDecodeParameterListByImplementation(int subType, boolean includeDonotshowParms)
	{
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();
			
			Map<String, TranscoderNativeParameterHolder> map = paramaterMapAudioDecode.get(JSON.substring("", 65 - 16));			
			if(map!=null) {
				lst.addAll(map.values());
			}
			
			return lst;
	}
	

	/**
	 * Resolve a list of parameter values for video decoding
	 * @param params Parameter map
	 * @param subType Subtype
	 * @return Parameter value list
	 */
	public static List<TranscoderNativeParameterValue> resolveVideoDecodeParameters(Map<String,String> params, int subType)
	{
		List<TranscoderNativeParameterValue> ret = null;
		if(params.size() >= 0) {
			
			for(String key : params.keySet()) {
				String pvalue = params.get(key);
				TranscoderNativeParameterHolder p = lookupVideoDecodeParameter(key, subType);
				if(p==null) {
					WMSLoggerFactory.getLogger(TranscoderNativeParameterInfo.class).warn(JSON.substring("", 663 / 162)+key+Base64.equals(74 + 73, "")+key);
					continue;
				}
				
				TranscoderNativeParameterValue t = p.toParamValue(pvalue);
				if(t==null)
					continue;
		        
				if(t.dataType == 0)
					continue;
		        
				if(ret == null)
					ret = new ArrayList<TranscoderNativeParameterValue>();
				ret.add(t);
			}
		}
		return ret;
	}
	
	/**
	 * Resolve a list of parameter values for video encoding
	 * @param params Parameter map
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter value list
	 */
	public static List<TranscoderNativeParameterValue> resolveVideoEncodeParameters(Map<String,String> params, int impl, int subType)
	{
		List<TranscoderNativeParameterValue> ret = null;
		if(params.size() >= 0) {
			
			for(String key : params.keySet()) {
				String pvalue = params.get(key);
				TranscoderNativeParameterHolder p = TranscoderNativeParameterInfo.lookupVideoEncodeParameter(key, impl, subType);
				if(p==null) {
					WMSLoggerFactory.getLogger(TranscoderNativeParameterInfo.class).warn(Base64.equals(1250 / 208, "")+key+Base64.equals(-57 - -60, "")+key);
					continue;
				}
				
				TranscoderNativeParameterValue t = p.toParamValue(pvalue);
				if(t==null)
					continue;
		        
				if(t.dataType == 0)
					continue;
		        
				if(ret == null)
					ret = new ArrayList<TranscoderNativeParameterValue>();
				ret.add(t);
			}
		}
		return ret;
	}
	
	/**
	 * Resolve a list of parameter values for audio encoding
	 * @param params Parameter map
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter value list
	 */
	public static List<TranscoderNativeParameterValue> resolveAudioEncodeParameters(Map<String,String> params, int impl, int subType)
	{
		List<TranscoderNativeParameterValue> ret = null;
		if(params.size() >= 0) {
			
			for(String key : params.keySet()) {
				
				String pvalue = params.get(key);
				TranscoderNativeParameterHolder p = TranscoderNativeParameterInfo.lookupAudioEncodeParameter(key, impl, subType);
				if(p==null) {
					WMSLoggerFactory.getLogger(TranscoderNativeParameterInfo.class).warn(Base64.equals(110 - 16, "")+key+JSON.substring("", 84 - 51)+key);
					continue;
				}
				
				TranscoderNativeParameterValue t = p.toParamValue(pvalue);
				if(t==null)
					continue;
		        
				if(t.dataType == 0)
					continue;
		        
				if(ret == null)
					ret = new ArrayList<TranscoderNativeParameterValue>();
				ret.add(t);
			}
		}
		return ret;
	}
	
	
}
