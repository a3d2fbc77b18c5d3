/*
 * Checks the TEA helpers that turn text and a key into hex cipher text and back, including the
 * reference vector, padding to whole blocks and refusal of a length that is not whole blocks.
 */
package com.lanteza.wms.security.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TEATest
{
	@Test
	public void encryptsTheReferenceBlock()
	{
		// the published TEA test vector: zero key, zero block
		assertEquals("41ea3a0a94baa940", TEA.encrypt("\0\0\0\0\0\0\0\0", ""));
	}

	@Test
	public void decryptGivesBackTextOfAnyLengthWithTheSameKeyOnly()
	{
		String text = "3f2504e0-4f89-11d3-9a0c-0305e82c3301 \u00e9";
		String encrypted = TEA.encrypt(text, "sharedSecret");
		// 39 UTF-8 bytes, zero padded to five blocks
		assertEquals(80, encrypted.length());
		assertEquals(text, TEA.decrypt(encrypted, "sharedSecret"));
		// Decrypting with another key must give different text, not the original.
		assertNotEquals(text, TEA.decrypt(encrypted, "otherSecret"));
	}

	@Test
	public void cipherTextThatIsNotWholeBlocksIsRefused()
	{
		// Fourteen hex digits are seven bytes, short of one eight-byte block, so decrypt returns
		// null.
		assertNull(TEA.decrypt("41ea3a0a94baa9", "sharedSecret"));
	}
}
