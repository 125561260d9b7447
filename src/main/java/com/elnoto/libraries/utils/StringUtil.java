/*
 * Static string helpers for joining, email format checks, salted MD5 digests and case-insensitive
 * token overlap counts.
 */
package com.elnoto.libraries.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

public final class StringUtil {

    /**
     * Anchored at both ends, so find() acts as a whole-string match; the last label must be 2 to 4
     * letters.
     */
    private static Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$");

    private StringUtil() {

    }

    public static String join(String sep, String[] ss) {
        return join(sep, Arrays.asList(ss));
    }

    /**
     * An empty iterable yields ""; the separator goes only between elements, so "," with [a,b,c]
     * gives "a,b,c".
     */
    public static String join(String sep, Iterable<String> ss) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : ss) {
            if (!first) {
                sb.append(sep);
            }
            sb.append(s);
            first = false;
        }
        return sb.toString();
    }

    public static boolean validateEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return false;
        }

        Matcher matcher = emailPattern.matcher(email);

        return matcher.find();
    }

    /**
     * Blank input returns null; otherwise the salt is appended before hashing.
     */
    public static String calculateMd5WithSalt(String str, String salt) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }

        return DigestUtils.md5Hex(str + salt);
    }

    /**
     * Counts pairs where either lowercased token contains the other, skipping empty tokens;
     * ["Cam","x"] against ["camera","X","ca"] gives 3.
     */
    public static int countTokenContainMatches(Collection<String> tokens1, Collection<String> tokens2) {
        int result = 0;

        for (String token1 : tokens1) {
            token1 = token1.toLowerCase();

            for (String token2 : tokens2) {
                token2 = token2.toLowerCase();

                if (token1.length() > 0 && token2.length() > 0 && (token1.contains(token2) || token2.contains(token1))) {
                    result++;
                }
            }
        }

        return result;
    }

}
