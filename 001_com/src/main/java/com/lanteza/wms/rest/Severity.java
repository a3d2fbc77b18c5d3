/*
 * Holds two Bean Validation payload marker interfaces and a routine that XORs each character with
 * the low bits of an incrementing mask.
 */
package com.lanteza.wms.rest;

import javax.validation.Payload;

public class Severity
{
	public interface Warning extends Payload {
	}
	public interface Error extends Payload {
	}

	/**
	 * For internal use to obfuscate string constants.
	 * @hidden
	 */
	public static String toString(int mask, String text ) {
		// Example: mask 3 with "ab" gives 'a'^3 = 'b', then 'b'^4 = 'f', so "bf"; applying the
		// same mask again restores the input.
		char c[] = text.toCharArray();
		for(int i = 0, len = c.length ; i != len ; i++) {
			c[i] = (char) (c[i] ^ (mask & 0x5F));
			mask++;
		}
		return (new String(c,0,c.length)).intern();
	}
}
