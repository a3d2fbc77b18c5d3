/*
 * Declares a receiver of adaptation fields, section headers and whole sections, where each section
 * comes flagged as suspect or not.
 */
package com.lanteza.wms.transport.mpeg2;

public interface IMPEG2SectionListener
{
	public void adaptationHeader(AdaptationField adaptationField);
	public boolean headerNotify(MPEG2Section section);
	public void sectionNotify(MPEG2Section section, boolean suspect);
}
