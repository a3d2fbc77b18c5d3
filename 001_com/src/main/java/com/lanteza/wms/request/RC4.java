/*
 * setKey must run before encrypt: it resets the 256-entry state and shuffles it from the key. Each
 * encrypt call then continues one keystream through x and y, XOR-ing it into the buffer in place.
 */
package com.lanteza.wms.request;

/**
 * The RC4 stream cipher; encrypting and decrypting are the same operation.
 */
public class RC4 implements IRTMPEncrypt
{
	private int[] state = new int[256];
	private int x = 0;
	private int y = 0;

	public void setKey(byte[] key, int offset, int len)
	{
		for (int i = 0; i < 256; i++)
			state[i] = i;
		int j = 0;
		for (int i = 0; i < 256; i++)
		{
			// The key repeats cyclically; len must be at least 1, or i % len throws
			// ArithmeticException.
			j = (j + state[i] + (key[offset + (i % len)] & 0xFF)) & 0xFF;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
		x = 0;
		y = 0;
	}

	public void encrypt(byte[] buffer, int offset, int len)
	{
		for (int i = offset; i < offset + len; i++)
		{
			x = (x + 1) & 0xFF;
			y = (y + state[x]) & 0xFF;
			int t = state[x];
			state[x] = state[y];
			state[y] = t;
			buffer[i] ^= (byte)state[(state[x] + state[y]) & 0xFF];
		}
	}
}
