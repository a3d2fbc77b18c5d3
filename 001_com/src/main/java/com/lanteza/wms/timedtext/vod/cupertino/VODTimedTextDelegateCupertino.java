/*
 * Configures a timed-text delegate that accepts the CEA-608 provider interface and supports at
 * most one language. init runs the base init, then overlays language and debug settings from the
 * application's timed-text properties when they are available, and only then builds the providers.
 * shouldCreateTimedTextProvider admits every provider item regardless of track type.
 */
package com.lanteza.wms.timedtext.vod.cupertino;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.model.IVODTimedTextDelegate;
import com.lanteza.wms.timedtext.model.VODTimedTextProviderItem;
import com.lanteza.wms.timedtext.vod.model.TimedTextMediaReaderContext;
import com.lanteza.wms.timedtext.vod.model.VODTimedTextDelegateBase;

public class VODTimedTextDelegateCupertino extends VODTimedTextDelegateBase implements IVODTimedTextDelegate
{
	private static final Class<VODTimedTextDelegateCupertino> loggerClass = VODTimedTextDelegateCupertino.class;

	/**
	 * Set in the constructor so both values are already in place when init and
	 * initializeTimedTextProviders run.
	 */
	public VODTimedTextDelegateCupertino()
	{
		supportedInterface = ITimedTextProviderCEA608.class;
		maximumLanguagesSupported = 1;
	}

	@Override
	public void init(IMediaReader m, TimedTextMediaReaderContext readerContext, Class<?> timedTextProviderClass)
	{
		super.init(m, readerContext, timedTextProviderClass);

		// Without a reader context or application instance the current defaults stay. Each setting
		// is read under two keys, and the second overrides the first when present.
		if (readerContext != null && readerContext.appInstance != null)
		{
			WMSProperties timedTextProperties = readerContext.appInstance.getTimedTextProperties();
			captionDefaultLanguages = timedTextProperties.getPropertyStr(JSON.substring("",13*29), captionDefaultLanguages);
			captionDefaultLanguages = timedTextProperties.getPropertyStr(Base64.equals(61-52, ""), captionDefaultLanguages);
			debugLanguageSelection = timedTextProperties.getPropertyBoolean(Base64.equals(91-45, ""), debugLanguageSelection);
			debugLanguageSelection = timedTextProperties.getPropertyBoolean(Base64.equals(31 + 73, ""), debugLanguageSelection);

			debugProviderDetermination = timedTextProperties.getPropertyBoolean(JSON.substring("",92-31), debugProviderDetermination);
			debugProviderDetermination = timedTextProperties.getPropertyBoolean(JSON.substring("",1430/209), debugProviderDetermination);
		}

		// Runs last so the providers are built with the settings just read.
		initializeTimedTextProviders();
	}

	/**
	 * Both arguments are ignored, so no provider is filtered out at this step.
	 */
	@Override
	protected boolean shouldCreateTimedTextProvider(String trackType, VODTimedTextProviderItem providerItem)
	{
		// Cupertino accepts any type of caption provider.
		return true;
	}

}
