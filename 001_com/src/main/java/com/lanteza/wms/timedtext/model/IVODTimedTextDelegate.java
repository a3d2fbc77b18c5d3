/*
 * Contract for managing the caption providers of one on-demand media reader. After init with the
 * reader, its context and an interface to filter by, it sets up and indexes providers, lists them
 * by interface or language, and maps a caption request to one provider per language.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.vod.model.TimedTextMediaReaderContext;

import java.util.List;
import java.util.Map;

public interface IVODTimedTextDelegate
{
	public void init(IMediaReader mediaReader, TimedTextMediaReaderContext ctx, Class<?> supportedInterface);

	public void initializeTimedTextProviders();

	public void indexTimedText();

	public void setTimedTextProviders(List<IVODTimedTextProvider> timedTextProviders);

	public List<IVODTimedTextProvider> getTimedTextProviders();

	public List<IVODTimedTextProvider> getTimedTextProviders(Class<?> interfaceClass);

	public List<IVODTimedTextProvider> getVODTimedTextProviders(Class<?> interfaceClass, String languageId);

	public Map<String, IVODTimedTextProvider> determineCaptionLanguages(TimedTextRequest timedTextRequest, Class<?> interfaceClass);
}
