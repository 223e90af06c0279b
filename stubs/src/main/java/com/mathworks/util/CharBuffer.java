// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class CharBuffer {

    private char[] fBuf = new char[16];
    private int fLength;

    public void append(String s) {
        ensure(fLength + s.length());
        s.getChars(0, s.length(), fBuf, fLength);
        fLength += s.length();
    }

    public void append(char c) {
        ensure(fLength + 1);
        fBuf[fLength++] = c;
    }

    private void ensure(int n) {
        if (n > fBuf.length) fBuf = java.util.Arrays.copyOf(fBuf, Math.max(n, 2 * fBuf.length));
    }

    /** The characters appended so far (a copy of exactly that length). */
    public char[] getRawBuf() {
        return java.util.Arrays.copyOf(fBuf, fLength);
    }

    public int length() {
        return fLength;
    }

    public String toString() {
        return new String(fBuf, 0, fLength);
    }

    public void append(char[] chars) {
        ensure(fLength + chars.length);
        System.arraycopy(chars, 0, fBuf, fLength, chars.length);
        fLength += chars.length;
    }

    /** Replaces the characters [start, end) with count characters of src from srcOffset. */
    public void replace(int start, int end, char[] src, int srcOffset, int count) {
        int newLength = fLength - (end - start) + count;
        char[] next = new char[Math.max(newLength, 16)];
        System.arraycopy(fBuf, 0, next, 0, start);
        System.arraycopy(src, srcOffset, next, start, count);
        System.arraycopy(fBuf, end, next, start + count, fLength - end);
        fBuf = next;
        fLength = newLength;
    }
}
