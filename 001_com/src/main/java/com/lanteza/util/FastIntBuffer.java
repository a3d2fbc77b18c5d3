package com.lanteza.util;

/**
 * A table of int values read from a file through a window of setBufferSize bytes.
 */
public class FastIntBuffer extends FastIntDirect
{
}
