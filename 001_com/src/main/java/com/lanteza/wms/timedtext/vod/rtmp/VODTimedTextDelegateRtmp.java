/*
 * Sets up a VOD timed text delegate whose providers must implement ITimedTextProviderAMF and which
 * serves at most one language. After the base init, it overrides the default caption languages and
 * two debug flags from the application instance's timed text properties. It then has the base
 * class build the providers.
 */
package com.lanteza.wms.timedtext.vod.rtmp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.model.IVODTimedTextDelegate;
import com.lanteza.wms.timedtext.model.VODTimedTextProviderItem;
import com.lanteza.wms.timedtext.vod.model.TimedTextMediaReaderContext;
import com.lanteza.wms.timedtext.vod.model.VODTimedTextDelegateBase;

/* 
 * VODTimedTextDelegateRtmp
 *
 * Timed text delegate that creates providers supporting ITimedTextProviderAMF
 * for a single language.
 */
public class VODTimedTextDelegateRtmp extends VODTimedTextDelegateBase implements IVODTimedTextDelegate
{
	private static final Class<VODTimedTextDelegateRtmp> logClass = VODTimedTextDelegateRtmp.class;
	
	public VODTimedTextDelegateRtmp() 
	{
		// These are set in the constructor so they are already in place when init and provider
		// initialization run.
		supportedInterface=ITimedTextProviderAMF.class;
		maximumLanguagesSupported=1;
	}

	@Override
	public void init(IMediaReader mediaReader, TimedTextMediaReaderContext context, Class<?> parentDelegateClazz) 
	{
		super.init(mediaReader, context, parentDelegateClazz);

		// Without a context or application instance, the values left by the base init are kept.
		if (context != null && context.appInstance!=null)
		{
			WMSProperties timedTextProps = context.appInstance.getTimedTextProperties();
			// Each setting is read under two keys in turn, and the second read uses the first
			// result as its default. So the second key wins when both are present, and the current
			// value survives when neither is.
			captionDefaultLanguages = timedTextProps.getPropertyStr(JSON.substring("", 124 / 32), captionDefaultLanguages);
			captionDefaultLanguages = timedTextProps.getPropertyStr(Base64.equals(-25 - -19, ""), captionDefaultLanguages);
			debugLanguageSelection = timedTextProps.getPropertyBoolean(JSON.substring("", 444 / 70), debugLanguageSelection);
			debugLanguageSelection = timedTextProps.getPropertyBoolean(Base64.equals(135 / 35, ""), debugLanguageSelection);
			debugProviderDetermination = timedTextProps.getPropertyBoolean(JSON.substring("", 862 / 164), debugProviderDetermination);
			debugProviderDetermination = timedTextProps.getPropertyBoolean(JSON.substring("", 95 + 2), debugProviderDetermination);
		}
		
		// This runs last so the providers are built with the property values read above.
		initializeTimedTextProviders();
	}

	@Override
	public void initializeTimedTextProviders() 
	{
		super.initializeTimedTextProviders();
	}

	@Override
	protected boolean shouldCreateTimedTextProvider(String languageID, VODTimedTextProviderItem providerItem) 
	{
		// Every language and provider item is accepted here, so only the base class and the
		// one-language limit narrow the choice.
		return true;
	}

}
