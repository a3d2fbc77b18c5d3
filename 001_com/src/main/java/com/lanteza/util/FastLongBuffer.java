package com.lanteza.util;

/**
 * A table of long values read from a file through a window of setBufferSize bytes.
 */
public class FastLongBuffer extends FastLongDirect
{
}
