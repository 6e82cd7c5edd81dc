/*
 * String helpers: rewriting image URLs around the placeholder "xxxx", replacing accented Latin-1
 * letters through a lookup table, joining list items with a delimiter and a quote, building random
 * alphanumeric strings, and replacing the last regex match. All methods are static and share only
 * the private character set and the accent table, which is built once when the class loads.
 */
package com.draledex.lib.utils;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public abstract class StringUtils {

    public static String getSmallImageUrl(String url){
        // Null or empty input gives "" rather than null. Otherwise every "xxxx" becomes "small",
        // so "img/xxxx_a.jpg" gives "img/small_a.jpg".
        if (url != null && !url.isEmpty()){
            return url.replace("xxxx", "small");
        } else {
            return "";
        }
    }

    public static String getWallImageUrl(String url){
        if (url != null && !url.isEmpty()){
            return url.replace("xxxx", "sm");
        } else {
            return "";
        }
    }

    public static String getTheBiggestImageUrl(String url){
        if (url != null && !url.isEmpty()){
            // Reverses the size rewriting: "img/sm_a.jpg" becomes "img/xxxx_a.jpg". A URL without
            // "sm_" has "/small_" replaced instead.
            if (url.contains("sm_")){
                return url.replace("/sm_", "/xxxx_");
            }else {
                return url.replace("/small_", "/xxxx_");
            }
        } else {
            return "";
        }
    }

    public static String getBigImageUrl(String url){
        if (url != null && !url.isEmpty()){
            return url.replace("xxxx", "big");
        } else {
            return "";
        }
    }

    private static final String _CHAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";

    /**
     * Chars with codes from MIN to MAX are looked up at index c - MIN, so code 201 reads index 9,
     * "E".
     */
    private final static int MIN = 192;
    private final static int MAX = 255;

    private static final Vector<String> map = initMap();

    private static Vector<String> initMap() {
        final Vector<String> v = new Vector<String>();
        v.add("A"); // 192
        v.add("A"); // 193
        v.add("A"); // 194
        v.add("A"); // 195
        v.add("A"); // 196
        v.add("A"); // 197
        v.add("AE"); // 198
        v.add("C"); // 199
        v.add("E"); // 200
        v.add("E"); // 201
        v.add("E"); // 202
        v.add("E"); // 203
        v.add("I"); // 204
        v.add("I"); // 205
        v.add("I"); // 206
        v.add("I"); // 207
        v.add("D"); // 208
        v.add("N"); // 209
        v.add("O"); // 210
        v.add("O"); // 211
        v.add("O"); // 212
        v.add("O"); // 213
        v.add("O"); // 214
        v.add("*"); // 215
        v.add("0"); // 216
        v.add("U"); // 217
        v.add("U"); // 218
        v.add("U"); // 219
        v.add("U"); // 220
        v.add("Y"); // 221
        v.add("\ufffd"); // 222
        v.add("B"); // 223
        
        v.add("a"); // 224
        v.add("a"); // 225
        v.add("a"); // 226
        v.add("a"); // 227
        v.add("a"); // 228
        v.add("a"); // 229
        v.add("ae"); // 230
        v.add("c"); // 231
        v.add("e"); // 232
        v.add("e"); // 233
        v.add("e"); // 234
        v.add("e"); // 235
        v.add("i"); // 236
        v.add("i"); // 237
        v.add("i"); // 238
        v.add("i"); // 239
        v.add("d"); // 240
        v.add("n"); // 241
        v.add("o"); // 242
        v.add("o"); // 243
        v.add("o"); // 244
        v.add("o"); // 245
        v.add("o"); // 246
        v.add("/"); // 247
        v.add("0"); // 248
        v.add("u"); // 249
        v.add("u"); // 250
        v.add("u"); // 251
        v.add("u"); // 252
        v.add("y"); // 253
        v.add("\ufffd"); // 254
        v.add("y"); // 255
        v.add("y"); // 256, beyond MAX
        return v;
    }

    public static String sansAccent(final String chaine) {
        final StringBuilder result = new StringBuilder(chaine);

        // Walking from the end keeps the indices still to be visited valid when one char becomes
        // two, as code 198 does with "AE". "Été" gives "Ete", and codes outside the range are kept
        // unchanged.
        for (int i = chaine.length() - 1; i >= 0; i--) {
            final int c = chaine.charAt(i);
            if (c >= MIN && c <= MAX) {
                result.replace(i, i + 1, map.get(c - MIN));
            }
        }
        return result.toString();
    }

    /**
     * Each item is wrapped in e, and every item after the first is preceded by d and a space. With
     * items a and b, d "," and e "'", the result is "'a', 'b'". An empty list gives "".
     */
    public static String explode(List array, String d, String e) {
        int k = array.size();

        StringBuilder str = new StringBuilder();
        boolean flag = true;

        for (int i = 0; i < k; i++) {
            if (flag) {
                str.append(e);
                str.append(array.get(i).toString());
                str.append(e);
                flag = false;
            } else {
                str.append(d);
                str.append(" ");
                str.append(e);
                str.append(array.get(i).toString());
                str.append(e);
            }
        }
        return str.toString();
    }

    private static int getRandomNumber() {
        // A new Random is created on every call.
        Random rand = new Random();
        // nextInt(62) yields 0..61, so every index of _CHAR is equally likely.
        return rand.nextInt(62);
    }


    public static String getRandomString(int lenght){
        StringBuilder sb = new StringBuilder();

        // A length of zero or less gives an empty string.
        for (int i = 0; i < lenght; i++) {
            int number = getRandomNumber();
            char ch = _CHAR.charAt(number);
            sb.append(ch);
        }
        return sb.toString();
    }

    public static String replaceLast(String text, String regex, String replacement) {
        // The negative lookahead keeps only a match that no later match follows, and (?s) lets it
        // look across line breaks: ("a-b-c", "-", "+") gives "a-b+c". regex is inserted twice as
        // regex syntax, and "$" in replacement is read as a group reference.
        return text.replaceFirst("(?s)"+regex+"(?!.*?"+regex+")", replacement);
    }
}
