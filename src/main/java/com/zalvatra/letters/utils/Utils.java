/*
 * Static helpers that map letters to numbers and back, measure distances between grid tiles, load
 * a letter's path JSON, format words and check free content and locale.
 */
package com.zalvatra.letters.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.zalvatra.letters.ui.Letter;

import java.util.Locale;

public class Utils {


    public static String getCharForNumber(int i) {
        // Adds 64 to reach ASCII capitals: 1 gives "A", 26 gives "Z", and anything outside 1..26
        // gives null.
        return i > 0 && i < 27 ? String.valueOf((char) (i + 64)) : null;
    }

    public static int letterToInt(Letter letter) {
        String s = letter.name().toLowerCase();
        char c1 = s.charAt(0);
        boolean f1 = c1 >= 97;
        boolean f2 = c1 <= 122;
        // Takes the first character of the lower-cased enum name, so 'a' (97) gives 1; a
        // non-letter first character gives 0.
        return f1 & f2 ? c1 - 96 : 0;
    }

    public static int findTilesDistance(int first, int second, int cols) {

        int x1 = first % cols;
        // Tiles are numbered row by row; integer division already floors, so ceil changes nothing.
        int y1 = (int) Math.ceil(first / cols);
        int x2 = second % cols;
        int y2 = (int) Math.ceil(second / cols);

        boolean f0 = x1 != x2 & y1 != y2;

        // With cols 4, tile 1 is (1,0) and tile 10 is (2,2): max(1,2)*2 = 4, plus 1 because both
        // column and row differ, giving 5.
        return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) * 2 + (f0 ? 1 : 0);
    }

    public static LetterPath getLetterPath(String letter) {
        Json json = new Json();
        // "b" loads the internal file json/B.json, whose fields libGDX Json fills into a new
        // LetterPath.
        return json.fromJson(LetterPath.class, Gdx.files.internal("json/" + (letter.toUpperCase()) + ".json"));
    }

    public static String toCamelCaseWord(String s) {
        String res = "";
        if (s == null) {
            return res;
        }

        switch (s.length()) {
            case 0:
                break;
            case 1:
                res = s.toUpperCase(Locale.getDefault());
                break;
            default:
                // "hELLO" becomes "Hello", lower-cased with the default locale.
                res = Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase(Locale.getDefault());
        }
        return res;
    }

    public static boolean isFreeLetter(Letter letter) {
        return letter.equals(Letter.A) || letter.equals(Letter.B) || letter.equals(Letter.C);
    }

    public static boolean isFreeLetter(String res) {
        // An exact, case-sensitive match against this fixed set of names.
        return  res.equals("apple") ||
                res.equals("ava") ||
                res.equals("blueberry") ||
                res.equals("bug_green") ||
                res.equals("bug_orange") ||
                res.equals("bug_violet") ||
                res.equals("clover") ||
                res.equals("dave") ||
                res.equals("flowers") ||
                res.equals("garnet") ||
                res.equals("pear");
    }

    public static boolean isBritish() {
        // True only when the default locale is exactly English (United Kingdom).
        return Locale.getDefault().equals(Locale.UK);
    }
}
