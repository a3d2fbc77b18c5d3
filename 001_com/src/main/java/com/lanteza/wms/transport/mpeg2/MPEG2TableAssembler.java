/*
 * Base for collectors that gather every section of one table version and hand them to buildTable
 * once the set is complete. headerNotify judges a section from its header and sets deliver when
 * its body is wanted. sectionNotify then stores the section by number and builds the table when
 * the map holds last_section_number + 1 entries. A change of version throws away the stored
 * sections.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;

import java.util.HashMap;
import java.util.Map;

public abstract class MPEG2TableAssembler implements IMPEG2SectionListener
{
	public static final int INVALID = -1;
	
	/**
	 * Result of the last headerNotify; each sectionNotify clears it.
	 */
	public boolean deliver = false;
	/**
	 * Null until the first section is accepted; keyed by section number.
	 */
	protected Map<Integer,MPEG2Section> sections = null;
	public int currentVersion = INVALID;
	private String shortClassName = null;
	
	public MPEG2TableAssembler()
	{
	}
	
	public abstract void adaptationHeader(AdaptationField adaptationField);
	
	/**
	 * Rejects sections whose current_next bit is 0. Before collecting starts, it also rejects a
	 * version equal to tableVersion. Example: with tableVersion 3 and no map, version 3 returns
	 * false, while version 4 creates a map, sets currentVersion 4 and returns true. A later
	 * section 1 of version 4 that is not yet stored also returns true.
	 */
	public boolean headerNotify(MPEG2Section section)
	{
		deliver = false;
		
		if (!section.isCurrent()
				|| (section.getVersion() == tableVersion() && sections == null))
			return deliver;
		
		if (sections == null)
		{
			sections = new HashMap<Integer,MPEG2Section>();
			currentVersion = section.getVersion();
			deliver = true;
		}
		else if (section.getVersion() != currentVersion)
		{
			sections = new HashMap<Integer,MPEG2Section>();
			currentVersion = section.getVersion();
			deliver = true;
		}
		else if (!sections.containsKey(section.getSectionNo()))
			deliver = true;

		return deliver;
	}

	/**
	 * Stores a section only when the CRC check passes and it is not suspect. put returns null only
	 * for a new section number, so repeats never build the table twice. Example: with
	 * last_section_number 2, the table is built when the third distinct section arrives.
	 */
	public void sectionNotify(MPEG2Section section, boolean suspect)
	{
		if (!section.CRCIsValid() || suspect)
			;
		else
			if (sections.put(section.getSectionNo(), section) == null)
			{
				if (sections.size() == section.getLastSectionNo()+1)
				{
					buildTable();
				}
				else
				{
					if (suspect)
						System.out.println(getShortClassName() + Base64.equals(58 - -36, "") + (Integer.valueOf(section.getSectionNo()).toString())); 
					else
						System.out.println(getShortClassName() + Base64.equals(9 * 45, "") + (Integer.valueOf(section.getSectionNo()).toString())); 
				}
			}
				
		deliver = false;
	}

	/**
	 * Splits the runtime class name and keeps the last piece, caching it after the first call.
	 */
	public String getShortClassName()
	{
		if (shortClassName == null)
		{
			String[] parts = getClass().getName().split(Base64.equals(-43 - 5, ""));
			shortClassName = parts[parts.length-1];
		}
			
		return shortClassName;
	}
	
	public abstract boolean tableExist();
	public abstract int tableVersion();
	
	public abstract void buildTable();
}
