/*
 * Checks whether byte ranges are well-formed UTF-8, and can also validate data that arrives in
 * pieces. When a multi-byte sequence is cut off by the limit, it returns an int state that carries
 * the unfinished sequence into the next call. The array-only entry points skip ASCII quickly and
 * hand the first byte with the high bit set to scanMultiByte. A cut-off tail is packed by
 * incompleteOne, incompleteTwo or incompleteThree, reached through validateTail. The state-taking
 * partialIsValidUtf8 unpacks that state, finishes the sequence and resumes the plain scan.
 */
package com.google.protobuf;

final class Utf8 {
    public static final int COMPLETE = 0;
    public static final int MALFORMED = -1;

    public static boolean isValidUtf8(final byte[] bytes) {
        return isValidUtf8(bytes, 0, bytes.length);
    }
    
    public static boolean isValidUtf8(final byte[] array, final int index, final int limit) {
        // A trailing incomplete sequence yields a nonzero packed state, so here it counts as
        // invalid just like MALFORMED.
        return partialIsValidUtf8(array, index, limit) == COMPLETE;
    }
    
    // state holds an incomplete sequence: the lead byte and any continuation bytes already seen
    public static int partialIsValidUtf8(int state, final byte[] array, int index, final int limit) {
        if (state != COMPLETE) {
            // With no new bytes the state passes through unchanged, so the caller can keep
            // feeding.
            if (index >= limit) {
                return state;
            }
            final byte first = (byte)state;
            // Leads below -32 (C0..DF) need one continuation byte (-128..-65). Leads below -62
            // (C0, C1) can only form overlong encodings and are rejected.
            if (first < -32) {
                if (first < -62 || array[index++] > -65) {
                    return MALFORMED;
                }
            }
            else if (first < -16) {
                byte second = (byte)~(state >> 8);
                if (second == 0) {
                    second = array[index++];
                    if (index >= limit) {
                        return incompleteTwo(first, second);
                    }
                }
                // An E0 lead needs a second byte of at least A0 to avoid overlong forms, and an ED
                // lead needs one below A0 so that surrogates are refused.
                if (second > -65 || (first == -32 && second < -96) || (first == -19 && second >= -96) || array[index++] > -65) {
                    return MALFORMED;
                }
            }
            else {
                byte second = (byte)~(state >> 8);
                byte third = 0;
                if (second == 0) {
                    second = array[index++];
                    if (index >= limit) {
                        return incompleteTwo(first, second);
                    }
                }
                else {
                    third = (byte)(state >> 16);
                }
                if (third == 0) {
                    third = array[index++];
                    if (index >= limit) {
                        return incompleteThree(first, second, third);
                    }
                }
                // The shift test rejects leads above F4, F0 followed by a byte under 90, and F4
                // followed by 90 or more. Example: F4 (-12) << 28 is 0x40000000; with second 90
                // (-112) the sum >> 30 is 1, so MALFORMED. With 8F the sum is 0x3FFFFFFF, which
                // gives 0.
                if (second > -65 || (first << 28) + (second + 112) >> 30 != 0 || third > -65 || array[index++] > -65) {
                    return MALFORMED;
                }
            }
        }
        return partialIsValidUtf8(array, index, limit);
    }
    
    /**
     * Skips the leading run of non-negative (ASCII) bytes, then validates from the first byte with
     * the high bit set; the parameter n is reused as the result.
     */
    public static int partialIsValidUtf8(final byte[] array, int n, final int limit) {
        int i = n;
        while (i < limit) {
            if (array[i] < 0) {
                break;
            }
            ++i;
        }
        if (i >= limit) {
            n = COMPLETE;
        }
        else {
            n = scanMultiByte(array, i, limit);
        }
        return n;
    }
    
    /**
     * Before each multi-byte sequence it checks that enough bytes remain. If they do not, it
     * returns a packed state for the cut-off tail instead of reading past limit.
     */
    private static int scanMultiByte(final byte[] array, int index, final int limit) {
        while (index < limit) {
            final byte b = array[index++];
            if (b < 0) {
                if (b < -32) {
                    if (index >= limit) {
                        // A lone two-byte lead at the end is its own packed state, the same value
                        // incompleteOne would give.
                        return b;
                    }
                    if (b < -62 || array[index++] > -65) {
                        return MALFORMED;
                    }
                }
                else if (b < -16) {
                    if (index >= limit - 1) {
                        return validateTail(array, index, limit);
                    }
                    final byte b2 = array[index++];
                    if (b2 > -65 || (b == -32 && b2 < -96) || (b == -19 && b2 >= -96) || array[index++] > -65) {
                        return MALFORMED;
                    }
                }
                else {
                    if (index >= limit - 2) {
                        return validateTail(array, index, limit);
                    }
                    final byte b2 = array[index++];
                    if (b2 > -65 || (b << 28) + (b2 + 112) >> 30 != 0 || array[index++] > -65 || array[index++] > -65) {
                        return MALFORMED;
                    }
                }
            }
        }
        return COMPLETE;
    }
    
    /**
     * A lead above -12 (beyond F4) can never start a valid sequence; any other lead becomes the
     * state by itself.
     */
    private static int incompleteOne(final int n) {
        int n2;
        if (n > -12) {
            n2 = MALFORMED;
        }
        else {
            n2 = n;
        }
        return n2;
    }
    
    private static int incompleteTwo(final int n, final int n2) {
        int i;
        if (n > -12 || n2 > -65) {
            i = MALFORMED;
        }
        else {
            // Shift binds tighter than ^. The sign fills cancel above bit 15 and bits 8-15 become
            // ~n2, so this state is non-negative.
            i = (n ^ n2 << 8);
        }
        return i;
    }
    
    private static int incompleteThree(final int n, final int n2, final int n3) {
        int i;
        if (n > -12 || n2 > -65 || n3 > -65) {
            i = MALFORMED;
        }
        else {
            // Bits 16-23 receive n3 unchanged and the top byte stays all ones, so this state is
            // negative and differs from the two-byte form.
            i = (n ^ n2 << 8 ^ n3 << 16);
        }
        return i;
    }
    
    /**
     * index is just past the lead, so array[index - 1] is the lead. Callers arrive only with 0, 1
     * or 2 bytes left; any other count reaches the AssertionError.
     */
    private static int validateTail(final byte[] array, final int index, final int limit) {
        final int n3 = array[index - 1];
        switch (limit - index) {
            default: {
                throw new AssertionError();
            }
            case 2: {
                return incompleteThree(n3, array[index], array[index + 1]);
            }
            case 1: {
                return incompleteTwo(n3, array[index]);
            }
            case 0: {
                return incompleteOne(n3);
            }
        }
    }
}
