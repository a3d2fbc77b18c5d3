/*
 * Contract for one on-demand caption source bound to a media reader: after init and indexing, it
 * reports whether it can supply captions, which languages it holds, a rendition per language, and
 * the interfaces and file extensions it supports.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.vod.model.TimedTextMediaReaderContext;

import java.util.List;

public interface IVODTimedTextProvider
{
	public void init(String name, VODTimedTextProviderItem item, IMediaReader mediaReader, TimedTextMediaReaderContext ctx);

	public String getName();

	public String getSourceType();

	public void indexTimedText();

	public boolean canProvideTimedText();

	public TimedTextLanguageRendition getLanguageRendition(String languageId);

	public List<String> getSupportedLanguageIDs();

	public boolean supportsLanguage(String languageId);

	public boolean supportsInterface(Class<?> cls);

	public boolean supportsFileExtension(String fileExtension);
}
