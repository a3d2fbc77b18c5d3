/*
 * Holds the character drawn into one CEA-608 display cell; toString gives an empty string for a
 * cell with nothing drawn.
 */
package com.lanteza.wms.timedtext.cea608;

/**
 * One cell of a CEA-608 display row.
 */
public class CEA608Character
{
	private Character character = null;

	public void drawCharacter(Character character)
	{
		this.character = character;
	}

	public Character getCharacter()
	{
		return character;
	}

	@Override
	public String toString()
	{
		return character == null ? "" : character.toString();
	}
}
