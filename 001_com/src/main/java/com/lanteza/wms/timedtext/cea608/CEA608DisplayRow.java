/*
 * Holds one caption row as an array of character cells plus a cursor column, and draws, erases or
 * pads at that column. The display memory reads the returned column back after each call and uses
 * it as its own cursor.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.JSON;

public class CEA608DisplayRow
{
	public boolean hasCharacters = false;
	public int currentColumn = 0;
	public CEA608Character[] characters = null;
	private int columnCount = 32;
	
	public CEA608DisplayRow(int columnCount)
	{
		this.columnCount = columnCount;
		this.currentColumn = 0;
		this.clear();
	}
	
	public void clear()
	{
		hasCharacters = false;
		characters = new CEA608Character[columnCount];
	}
	
	/**
	 * A cursor sitting exactly at columnCount is stepped back one, so text past the end keeps
	 * overwriting the last cell; e.g. with 32 columns a cursor at 32 writes cell 31 and returns 32
	 * again.
	 */
	public int drawCharacter(Character character)
	{
		if (isCursorValid() == false)
		{
			this.currentColumn = -1;
			return this.currentColumn;
		}

		if (this.currentColumn == this.columnCount)
		{
			this.currentColumn--;
		}
		
		if (this.characters[this.currentColumn] == null)
			this.characters[this.currentColumn] = new CEA608Character();
		
		this.characters[this.currentColumn].drawCharacter(character);
		this.hasCharacters = true;
		this.currentColumn++;
		return this.currentColumn;
	}
	
	public int getCurrentColumn()
	{
		return this.currentColumn;
	}
	
	public void setCurrentColumn(int column)
	{
		this.currentColumn = column;
	}
	
	/**
	 * Moving right in a row that already has text fills the gap by drawing spaces, so the cursor
	 * lands on the target. Otherwise the cursor simply jumps. Either way it is then capped at the
	 * last column.
	 */
	public void moveCursor(int column)
	{
		if (this.hasCharacters && column > this.currentColumn)
		{
			for(int i = this.currentColumn; i < column; i++)
			{
				if (i < this.columnCount)
				{
					this.drawCharacter(' ');
				}
			}
		}
		else
		{	
			this.currentColumn = column;
		}
		
		if (this.currentColumn >= this.columnCount)
		{
			this.currentColumn = this.columnCount - 1;
		}
	}
	
	private final boolean isCursorValid()
	{
		if (this.characters == null)
			return false;
		if (this.currentColumn < 0)
		{
			System.out.println(JSON.substring("", 790 / 138) + currentColumn);
			return false;
		}
		
		return true;
	}
	
	public String toString()
	{
		String str = "";
		for(CEA608Character c608Char : this.characters)
		{
			if (c608Char == null)
				str += "";
			else
				str += c608Char.getCharacter();
		}
		return str;
	}

	/**
	 * Unwritten cells are dropped rather than turned into spaces, so only gaps padded by
	 * moveCursor show as spaces.
	 */
	public String getCaption()
	{
		String str = "";
		for(CEA608Character c608Char : this.characters)
		{
			if (c608Char == null)
				continue;
			str += c608Char.getCharacter();
		}
		return str;
	}

	public CEA608Character getCharacter(int column)
	{
		CEA608Character ch = null;
		try
		{
			ch = characters[column];
		}
		catch (Exception e) { }		// an out-of-range column yields null
		
		return ch;
	}

	/**
	 * At column 0 nothing changes. hasCharacters is recomputed by a scan, since the erased cell
	 * may have been the only one.
	 */
	public int drawBackspace()
	{
		if (this.currentColumn <= 0)
			return this.currentColumn;
		this.currentColumn--;
		this.characters[this.currentColumn] = null;
		this.hasCharacters = hasAnyCharacter();
		return this.currentColumn;
	}

	private final boolean hasAnyCharacter()
	{
		for(CEA608Character c : this.characters)
		{
			if (c != null)
				return true;
		}
		return false;
	}
	
	public boolean hasCharacters()
	{
		return this.hasCharacters;
	}
}
