/*
 * Generates random passwords from a pool of characters collected from the chosen character sets,
 * with a length that is fixed or drawn from a range. Builder gathers the sets, rules and bounds,
 * and build() passes them to the private constructor, which flattens the sets into one list.
 * generate() repeats _generate until every rule accepts the result, then wraps it in a
 * KeyStore.PasswordProtection.
 */
package com.elnoto.security;

import com.elnoto.libraries.security.EncryptionService;
import com.elnoto.utils.ArrayUtils;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class PasswordGenerator {
    /**
     * Sets are flattened in the order they were added; a set added twice contributes its
     * characters twice, which doubles their chance of being drawn.
     */
    private List<Character> characters;
    private List<Rule> rules;
    private int min;
    private int max;

    private static final int DEFAULT_LENGTH = 16;

    private PasswordGenerator(){
        characters = new ArrayList<>();
        min = 0;
        max = 0;
        // Throws unconditionally, so instances exist only through Builder.build().
        throw new UnsupportedOperationException("Empty constructor is not supported.");
    }

    private PasswordGenerator(Builder builder){
        characters = new ArrayList<>();
        for (CharSet set : builder.charSets) {
            characters.addAll(set.getCharaters());
        }
        // The builder's list itself is kept, so rules added to the builder after build() also
        // apply to this generator.
        rules = builder.rules;
        min = builder.min;
        max = builder.max;
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private List<CharSet> charSets = new ArrayList<>();
        private List<Rule> rules = new ArrayList<>();
        private int min = 0;
        private int max = 0;

        public Builder useLower(boolean useLower){
            if (useLower) {
                charSets.add(CharSet.LOWER);
            }
            return this;
        }

        public Builder useUpper(boolean useUpper){
            if (useUpper) {
                charSets.add(CharSet.UPPER);
            }
            return this;
        }

        public Builder useDigits(boolean useDigits){
            if (useDigits) {
                charSets.add(CharSet.DIGITS);
            }
            return this;
        }

        public Builder usePunctuation(boolean usePunctuation){
            if (usePunctuation) {
                charSets.add(CharSet.PUNCTUATION);
            }
            return this;
        }

        public Builder setLength(int length){
            min = length;
            max = length;
            return this;
        }

        public Builder setMinimumLength(int length){
            min = length;
            return this;
        }

        public Builder setMaximumLength(int length){
            max = length;
            return this;
        }

        public Builder addCharSet(CharSet charSet){
            charSets.add(charSet);
            return this;
        }

        public Builder addRule(Rule rule){
            rules.add(rule);
            return this;
        }

        public PasswordGenerator build(){
            return new PasswordGenerator(this);
        }
    }

    public KeyStore.PasswordProtection generate(){
        char[] password;
        do {
            // If no pool can satisfy the rules, for example REQUIRE_DIGITS with only LOWER chosen,
            // this loop never ends.
            password = _generate(length());
        } while(!check(password));
        KeyStore.PasswordProtection pass = new KeyStore.PasswordProtection(password);
        Arrays.fill(password, ' ');
        return pass;
    }

    /**
     * With no bounds the default of 16 is used. If min >= max, min wins, so setMinimumLength(8)
     * alone gives 8. Otherwise the length is uniform in [min, max]; min 8 and max 12 give
     * nextInt(5)+8, a value from 8 to 12.
     */
    private int length(){
        if (min == 0 && max == 0) {
            return DEFAULT_LENGTH;
        } else if (min >= max) {
            return min;
        }
        return EncryptionService.getSecureRandom().nextInt(max - min + 1) + min;
    }

    private boolean check(char[] password){
        for (Rule rule : rules){
            // Each rule gets a fresh copy because the REQUIRE_ rules sort their argument in place;
            // without the copy, later rules such as NO_DUPLICATES would see sorted order.
            if (!rule.check(Arrays.copyOf(password, password.length))) {
                return false;
            }
        }
        return true;
    }

    private char[] _generate(int length){
        ArrayUtils.Builder passwordBuilder = new ArrayUtils.Builder(new char[0])
                .setAllocationSize(length)
                .clearOnAlloc(true);

        Random random = EncryptionService.getSecureRandom();

        for (int i = 0; i < length; i++) {
            Collections.shuffle(characters, random);
            // The index is uniform over the whole pool; with no character sets chosen the pool is
            // empty and nextInt(0) throws IllegalArgumentException.
            char c = characters.get(random.nextInt(characters.size()));
            passwordBuilder.append(c);
        }
        return passwordBuilder.build();
    }

    /**
     * Stores its characters as a list of boxed chars copied from the given array, string or list;
     * the four constants are the sets the builder's use methods add.
     */
    public static class CharSet {
        public static final CharSet LOWER = new CharSet("abcdefghijklmnopqrstuvwxyz");
        public static final CharSet UPPER = new CharSet("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        public static final CharSet DIGITS = new CharSet("0123456789");
        public static final CharSet PUNCTUATION = new CharSet("!@#$%&*()_+-=[]|,./?><");

        private List<Character> charaters;

        public CharSet(char[] characters){
            charaters = new ArrayList<Character>();
            for (char c : characters){
                charaters.add(c);
            }
        }

        public CharSet(String characters){
            this(characters.toCharArray());
        }

        public CharSet(List<Character> characters){
            charaters = new ArrayList<Character>(characters);
        }
        List<Character> getCharaters(){
            return charaters;
        }
    }

    /**
     * A rule returns true to accept a candidate. Each REQUIRE_ rule sorts its argument and
     * binary-searches it for each character of its set, accepting on the first hit, so it both
     * needs and changes the array it receives.
     */
    public static abstract class Rule {
        public abstract boolean check(char[] password);
        //pre-defined rules
        public static final Rule REQUIRE_LOWER = new Rule() {
            @Override
            public boolean check(char[] password) {
                for (char c : CharSet.LOWER.charaters){
                    Arrays.sort(password);
                    if (Arrays.binarySearch(password, c) >= 0){
                        return true;
                    }
                }
                return false;
            }
        };

        public static final Rule REQUIRE_UPPER = new Rule() {
            @Override
            public boolean check(char[] password) {
                for (char c : CharSet.UPPER.charaters){
                    Arrays.sort(password);
                    if (Arrays.binarySearch(password, c) >= 0){
                        return true;
                    }
                }
                return false;
            }
        };

        public static final Rule REQUIRE_DIGITS = new Rule() {
            @Override
            public boolean check(char[] password) {
                for (char c : CharSet.DIGITS.charaters){
                    Arrays.sort(password);
                    if (Arrays.binarySearch(password, c) >= 0){
                        return true;
                    }
                }
                return false;
            }
        };

        public static final Rule REQUIRE_PUNCTUATION = new Rule() {
            @Override
            public boolean check(char[] password) {
                for (char c : CharSet.PUNCTUATION.charaters){
                    Arrays.sort(password);
                    if (Arrays.binarySearch(password, c) >= 0){
                        return true;
                    }
                }
                return false;
            }
        };

        public static final Rule NO_DUPLICATES = new Rule() {
            @Override
            public boolean check(char[] password) {
                // Only neighbouring positions are compared, so "abab" passes and "aab" fails;
                // because check() passes an unsorted copy, this tests adjacent repeats in
                // generated order.
                for (int i = 0; i < password.length - 1; i++){
                    if (password[i] == password[i+1]){
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
