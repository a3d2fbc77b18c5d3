package com.google.protobuf;

final class Utf8 {
    public static final int COMPLETE = 0;
    public static final int MALFORMED = -1;

    public static boolean isValidUtf8(final byte[] bytes) {
        return isValidUtf8(bytes, 0, bytes.length);
    }
    
    public static boolean isValidUtf8(final byte[] array, final int n, final int n2) {
        return partialIsValidUtf8(array, n, n2) == 0;
    }
    
    // n holds the state of an incomplete sequence: the lead byte and any continuation bytes already seen
    public static int partialIsValidUtf8(int n, final byte[] array, int n2, final int n3) {
        if (n != 0) {
            if (n2 >= n3) {
                return n;
            }
            final byte first = (byte)n;
            if (first < -32) {
                if (first < -62 || array[n2++] > -65) {
                    return -1;
                }
            }
            else if (first < -16) {
                byte second = (byte)~(n >> 8);
                if (second == 0) {
                    second = array[n2++];
                    if (n2 >= n3) {
                        return incompleteTwo(first, second);
                    }
                }
                if (second > -65 || (first == -32 && second < -96) || (first == -19 && second >= -96) || array[n2++] > -65) {
                    return -1;
                }
            }
            else {
                byte second = (byte)~(n >> 8);
                byte third = 0;
                if (second == 0) {
                    second = array[n2++];
                    if (n2 >= n3) {
                        return incompleteTwo(first, second);
                    }
                }
                else {
                    third = (byte)(n >> 16);
                }
                if (third == 0) {
                    third = array[n2++];
                    if (n2 >= n3) {
                        return incompleteThree(first, second, third);
                    }
                }
                if (second > -65 || (first << 28) + (second + 112) >> 30 != 0 || third > -65 || array[n2++] > -65) {
                    return -1;
                }
            }
        }
        return partialIsValidUtf8(array, n2, n3);
    }
    
    public static int partialIsValidUtf8(final byte[] array, int n, final int n2) {
        int i = n;
        while (i < n2) {
            if (array[i] < 0) {
                break;
            }
            ++i;
        }
        if (i >= n2) {
            n = 0;
        }
        else {
            n = scanMultiByte(array, i, n2);
        }
        return n;
    }
    
    private static int scanMultiByte(final byte[] array, int n, final int n2) {
        while (n < n2) {
            final byte b = array[n++];
            if (b < 0) {
                if (b < -32) {
                    if (n >= n2) {
                        return b;
                    }
                    if (b < -62 || array[n++] > -65) {
                        return -1;
                    }
                }
                else if (b < -16) {
                    if (n >= n2 - 1) {
                        return validateTail(array, n, n2);
                    }
                    final byte b2 = array[n++];
                    if (b2 > -65 || (b == -32 && b2 < -96) || (b == -19 && b2 >= -96) || array[n++] > -65) {
                        return -1;
                    }
                }
                else {
                    if (n >= n2 - 2) {
                        return validateTail(array, n, n2);
                    }
                    final byte b2 = array[n++];
                    if (b2 > -65 || (b << 28) + (b2 + 112) >> 30 != 0 || array[n++] > -65 || array[n++] > -65) {
                        return -1;
                    }
                }
            }
        }
        return 0;
    }
    
    private static int incompleteOne(final int n) {
        int n2;
        if (n > -12) {
            n2 = -1;
        }
        else {
            n2 = n;
        }
        return n2;
    }
    
    private static int incompleteTwo(final int n, final int n2) {
        int i;
        if (n > -12 || n2 > -65) {
            i = -1;
        }
        else {
            i = (n ^ n2 << 8);
        }
        return i;
    }
    
    private static int incompleteThree(final int n, final int n2, final int n3) {
        int i;
        if (n > -12 || n2 > -65 || n3 > -65) {
            i = -1;
        }
        else {
            i = (n ^ n2 << 8 ^ n3 << 16);
        }
        return i;
    }
    
    private static int validateTail(final byte[] array, final int n, final int n2) {
        final int n3 = array[n - 1];
        switch (n2 - n) {
            default: {
                throw new AssertionError();
            }
            case 2: {
                return incompleteThree(n3, array[n], array[n + 1]);
            }
            case 1: {
                return incompleteTwo(n3, array[n]);
            }
            case 0: {
                return incompleteOne(n3);
            }
        }
    }
}
