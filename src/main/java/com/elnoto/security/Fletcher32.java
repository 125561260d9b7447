/*
 * Computes a Fletcher-style checksum over a byte array, read as big-endian 16-bit words. Input of
 * odd length gets a zero pad byte. Both running sums start at 0xffff and are folded after every
 * block of at most 360 bytes, then once more at the end.
 */
package com.elnoto.security;

public class Fletcher32 {

    public static int compute(byte[] bytes) {
        // only apply mask on the final sum
        // s1 and s2 are incremented by only 16 bits per pass so at most the bottom 16 bits would ever be masked
        // so only calculate by masking over 360 entries (max value of 0xffff*360 fits in 31 bits)
        int len = bytes.length;
        int s1 = 0xffff;
        int s2 = 0xffff;
        if ((len & 1) > 0) { // if odd number of bytes, append a 0
            byte[] nbytes = new byte[len+1];
            // len++ takes effect after the copy length is passed, so the original bytes are copied
            // and len then counts the zero pad; for example, 3 bytes become 4 and two words are
            // read.
            System.arraycopy(bytes, 0, nbytes, 0, len++);
            bytes = nbytes;
        }

        int i = 0; // each pass goes on from where the last one stopped
        while (len > 0) { // keep going while there are still words to process
            // Each pass covers min(360, remaining) bytes, always an even count because len is
            // even, so the inner loop reads whole words and stops exactly at end.
            int end = i + Math.min(360, len); // do up to 360 bytes per pass
            len -= end - i;
            do {
                // convert word pair to a 16-bit int
                int x = (bytes[i++]&0xff)<<8 | (bytes[i++]&0xff);
                s2 += (s1 += x);
            } while (i < end);
            // take the mod 65535 at the end of the pass using the high/low trick
            s1 = (s1 & 0xffff) + (s1>>>16);
            s2 = (s2 & 0xffff) + (s2>>>16);
        }
        // take the mod 65535 at the end using the high/low trick
        s1 = (s1 & 0xffff) + (s1>>>16);
        s2 = (s2 & 0xffff) + (s2>>>16);
        // combine (s2<<16) | s1
        return s2<<16 | s1 & 0xffff;
    }
}
