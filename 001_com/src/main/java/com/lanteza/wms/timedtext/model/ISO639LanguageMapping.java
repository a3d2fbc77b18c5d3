/*
 * Plain record of one ISO 639 language: its three-letter code, alternative three-letter codes,
 * two-letter code and name; toString gives, e.g., English[eng/en].
 */
package com.lanteza.wms.timedtext.model;

import java.util.List;

public class ISO639LanguageMapping
{
	public String threeLetter = null;
	public List<String> threeLetterAlternatives = null;
	public String twoLetter = null;
	public String name = null;

	public ISO639LanguageMapping(String threeLetter, List<String> threeLetterAlternatives, String twoLetter, String name)
	{
		this.threeLetter = threeLetter;
		this.threeLetterAlternatives = threeLetterAlternatives;
		this.twoLetter = twoLetter;
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name + "[" + threeLetter + "/" + twoLetter + "]";
	}
}
