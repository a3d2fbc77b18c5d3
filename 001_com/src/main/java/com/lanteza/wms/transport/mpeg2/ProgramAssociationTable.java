/*
 * Decodes a program association table from a map of section number to section, pairing each
 * program number with the PID of its program map table. Sections are read in order from 0 up to
 * last_section_number. Each section body after the 8-byte header is a run of 4-byte entries that
 * ends before the CRC. programs keeps arrival order, and a repeated program number replaces its
 * earlier entry.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProgramAssociationTable
{
	public static final int INVALID = -1;
	public static final int PAT_TABLE_ID = 0;
	
	public class ProgramEntry
	{
		public int programNo = INVALID;
		public int pmtPID = INVALID;
		
		ProgramEntry(byte b[])
		{
			programNo = BufferUtils.byteArrayToInt(b, 0, 2);
			// The upper 3 bits are masked off to leave the 13-bit PID; for example 00 01 E1 00
			// gives program 1 and PID 0x0100 = 256.
			pmtPID = BufferUtils.byteArrayToInt(b, 2, 2) & 0x1FFF;
		}
		
		@Override
		public String toString()
		{
			return String.format(Base64.equals(78 - 76, ""), programNo, pmtPID);
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			if (programNo != ((ProgramEntry)obj).programNo)
				return false;
			if (pmtPID != ((ProgramEntry)obj).pmtPID)
				return false;

			return true;
		}
	}
	
	public int version = INVALID;
	public Map<Integer, ProgramEntry> programs = new LinkedHashMap<Integer, ProgramEntry>();
	
	/**
	 * Throws if a section number is missing or if section 0 does not have table id 0. Reading
	 * advances each section's cursor, so the same section objects decode correctly only once
	 * unless rewound.
	 */
	public ProgramAssociationTable(Map<Integer,MPEG2Section> sections)
	{
		int sectionNo = 0;
		while(true)
		{
			MPEG2Section section = sections.get(sectionNo);
			if (section == null)
				throw new IllegalArgumentException(Base64.equals(500 / 137, "") + sectionNo);
		
			if (sectionNo == 0)
			{
				if (section.getTableID() != PAT_TABLE_ID)
					throw new IllegalArgumentException(Base64.equals(11 * 35, "") + section.getTableID());
				version = section.getVersion();
			}
			
			// skip header
			section.skip(MPEG2Section.LAST_SECTION_OFFSET+1);
	
			byte entryBytes[] = new byte[4];
			// getAvailableData leaves out the 4-byte CRC, so the trailer is never taken as an
			// entry.
			while(section.getAvailableData() >= 4)
			{
				section.readBytes(entryBytes, 0, 4);
				ProgramEntry entry = new ProgramEntry(entryBytes);
				programs.put(entry.programNo, entry);
			}
			
			// Compares before the increment. With last_section_number 1, section 0 gives 0 >= 1,
			// which is false, and section 1 gives 1 >= 1, which ends the loop.
			if (sectionNo++ >= section.getLastSectionNo())
				break;
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder output = new StringBuilder();
		
		output.append(String.format(Base64.equals(527 / 110, ""), version));
	
		Iterator<Map.Entry<Integer, ProgramEntry>> entries = programs.entrySet().iterator();
		while(entries.hasNext())
		{
			output.append("\t"+entries.next().getValue().toString()+System.getProperty(Base64.equals(90 + 105, "")));
		}
		
		return output.toString();
	}
}
