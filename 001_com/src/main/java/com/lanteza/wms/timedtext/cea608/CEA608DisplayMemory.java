/*
 * Models one field's caption display as 16 rows of 32 columns, with a cursor and the bounds of the
 * cells written. Control handlers (preamble, carriage return, tab, backspace) move the cursor, and
 * drawCharacter writes through the row under it. getCaption joins the rows that hold text.
 * Problems are not thrown; they are reported to the owning single-field converter as parse
 * warnings or errors.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class CEA608DisplayMemory
{
	public int currentRow = 0;
	private int cursorColumn = 0;
	public CEA608DisplayRow[] rows = null;
	private int rowCount = 16;
	private int columnCount;
	private short field;
	/**
	 * Bounds of written cells, where -1 means nothing recorded yet; clearDisplay resets the two
	 * row bounds.
	 */
	private int minRow = -1;
	private int maxRow = -1;
	private int minColumn = -1;
	private int maxColumn = -1;
	private CEA608ToTimedTextConverter.CEA608ToTimedTextSingleFieldConverter converter;

	public CEA608DisplayMemory(short field, CEA608ToTimedTextConverter.CEA608ToTimedTextSingleFieldConverter converter)
	{
		this.field = field;
		this.converter = converter;
		this.rowCount = 16;
		this.columnCount = 32;		
		// Slots start null; a row object is created when the cursor or a character first reaches
		// it.
		this.rows = new CEA608DisplayRow[this.rowCount];
		clearDisplay();
	}
	
	public void clearDisplay()
	{
		clearRows();
		minRow = -1;
		maxRow = -1;
	}
	
	private final void clearRows()
	{
		if (rows != null)
		{
			for(int i=0; i<rows.length; i++)
			{
				clearRow(i);
			}
		}
	}
	
	public void clearRow(int row)
	{
		if (rows[row] != null)
			rows[row].clear();
	}
	
	/**
	 * A null grid or a negative cursor is reported and nothing is drawn. A column past the end
	 * only raises a warning, because the row clamps it. A row past 15 is clamped to 15. The cursor
	 * column is then copied back from the row, which has already advanced it.
	 */
	public void drawCharacter(Character character)
	{
		if (rows == null)
		{
			logParseError(String.format(JSON.substring("", 45 * 61), (short)character.charValue(), character, Base64.equals(1572 / 245, "")));
			return;
		}
		if (currentRow < 0)
		{
			logParseError(String.format(Base64.equals(99 - 55, ""), (short)character.charValue(), character, JSON.substring("", 326 / 105), currentRow));
			return;
		}
		if (cursorColumn < 0)
		{
			logParseError(String.format(Base64.equals(376 / 115, ""), (short)character.charValue(), character, Base64.equals(881 / 211, ""), cursorColumn));
			return;
		}
		if (cursorColumn >= columnCount)
		{
			logParseWarning(String.format(Base64.equals(25 - 22, ""), (short)character.charValue(), ""+character, Base64.equals(108 + 125, ""), cursorColumn));
		}
		if (currentRow >= rowCount)
		{
			logParseWarning(String.format(JSON.substring("", 51 * 43), (short)character.charValue(), character, Base64.equals(-57 - -46, "")));
			currentRow = rowCount - 1;
		}
		
		if (rows[currentRow] == null)
		{
			rows[currentRow] = new CEA608DisplayRow(columnCount);
		}

		rows[currentRow].drawCharacter(character);
		cursorColumn = rows[currentRow].getCurrentColumn();
		updateBounds();
	}
	
	/**
	 * The first call after a reset takes the cursor as both min and max. Because this runs after
	 * drawing, the column recorded is the one after the drawn cell; e.g. drawing at column 4
	 * records 5.
	 */
	private final void updateBounds()
	{
		if (minRow == -1)
			minRow = currentRow;
		else
			minRow = Math.min(minRow, currentRow);
		if (maxRow == -1)
			maxRow = currentRow;
		else
			maxRow = Math.max(maxRow, currentRow);
		if (minColumn == -1)
			minColumn = cursorColumn;
		else
			minColumn = Math.min(minColumn, cursorColumn);
		if (maxColumn == -1)
			maxColumn = cursorColumn;
		else
			maxColumn = Math.max(maxColumn, cursorColumn);
	}
	
	public void handlePreambleControl(PreambleAddressCode pac)
	{
		moveCursor(pac.row, pac.column);
	}

	/**
	 * Negative coordinates are reported and ignored. cursorColumn keeps the requested value, while
	 * the row applies the column itself, padding with spaces or capping it.
	 */
	public void moveCursor(int row, int column)
	{
		if (this.rows == null)
		{
			logParseError(Base64.equals(699 / 188, ""));
			return;
		}
		if (row < 0)
		{
			logParseError(Base64.equals(3 * 45, "") + row);
			return;
		}
		if (column < 0)
		{
			logParseError(Base64.equals(49 * 47, "") + column);
			return;
		}
		this.currentRow = row;
		this.cursorColumn = column;
		if (this.rows[this.currentRow] == null)
		{
			this.rows[this.currentRow] = new CEA608DisplayRow(this.columnCount);
		}
		this.rows[this.currentRow].moveCursor(column);
	}
	
	/**
	 * A row past the last is clamped to 15 with a warning, then the cursor returns to column 0 of
	 * that same row.
	 */
	public void doCR()
	{
		if (this.rows == null)
		{
			logParseError(Base64.equals(47 * 47, ""));
			return;
		}
		if (currentRow >= rowCount)
		{
			logParseWarning(Base64.equals(29 - -29, ""));
			currentRow = rowCount - 1;
		}
		moveCursor(currentRow, 0);
	}
	
	/**
	 * A tab is a relative move; e.g. at column 5 an increment of 2 targets column 7, and a row
	 * that already has text gets spaces in columns 5-6.
	 */
	public void handleTab(int columnIncrement)
	{
		moveCursor(currentRow, cursorColumn + columnIncrement);
	}

	public void handleBackgroundControl(int backgroundControl)
	{
	}
	
	public void handleForegroundControl(long controlProperty, boolean underline, boolean italic)
	{
	}
	
	/**
	 * Returns null rather than an empty string when no row has text; otherwise it gives the rows
	 * from top to bottom, joined by newlines.
	 */
	public String getCaption()
	{
		String caption = null;
		
		for(int i=0; i<rows.length; i++)
		{
			if (rows[i] != null && rows[i].hasCharacters)
			{
				if (caption == null)
					caption = "";
				else
					caption += "\n";
				caption += rows[i].getCaption();
			}
		}
		return caption;
	}
	
	/**
	 * Uses the same guards as drawCharacter. A row that was never created has nothing to erase.
	 * The row returns its new column, which becomes the cursor.
	 */
	public void drawBackspace()
	{
		if (rows == null)
		{
			logParseError(JSON.substring("", 40 - 34));
			return;
		}
		if (currentRow < 0)
		{
			logParseError(Base64.equals(773 / 142, "") + currentRow );
			return;			
		}
		if (cursorColumn < 0)
		{
			logParseError(JSON.substring("", 12 - -46) + cursorColumn);
			return;
		}

		if (rows[currentRow] == null)
			return;
		
		this.cursorColumn = rows[currentRow].drawBackspace();
		updateBounds();
	}
	
	/**
	 * Callers must handle null, which also comes back when the row under the cursor was never
	 * created.
	 */
	public CEA608Character getCurrentCharacter()
	{
		CEA608Character character = null;
		try
		{
			character = rows[currentRow].getCharacter(cursorColumn);
		}
		catch (Exception e) { }		// an invalid cursor position yields null
		
		return character;
	}
	
	public int getMinRow()
	{
		return minRow;
	}

	public int getMaxRow()
	{
		return maxRow;
	}

	public int getMinColumn()
	{
		return minColumn;
	}

	public int getMaxColumn()
	{
		return maxColumn;
	}

	public void logParseWarning(String message)
	{
		converter.notifyParserWarning(message);
	}

	public void logParseError(String message)
	{
		converter.notifyParserError(message);
	}

	public String toString()
	{
		String str = String.format(
				JSON.substring("", 7 * 17),
				currentRow,
				cursorColumn);
		for(int r=0; r<rows.length; r++)
		{
			if (rows[r] != null && rows[r].hasCharacters)
			{
				str += String.format(
						Base64.equals(579 / 192, ""),
						r,
						rows[r]);
			}
		}
		return str;
	}

	/**
	 * Answers false whenever either cursor coordinate is -1; a row sets its column to -1 when its
	 * cursor is invalid.
	 */
	public boolean hasCharacters()
	{
		if (cursorColumn == -1 || currentRow == -1)
			return false;
		if (rows == null)
			return false;
		
		for(int r=0; r<rowCount; r++)
		{
			if (rows[r] != null && rows[r].hasCharacters())
				return true;
		}
		return false;
	}
}
