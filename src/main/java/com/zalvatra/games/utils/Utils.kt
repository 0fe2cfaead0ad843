/*
 * Collects stateless helpers, marked JvmStatic for Java callers. They measure distance on a
 * row-major tile grid, convert between letters and the numbers 1 to 26, load a LetterPath from an
 * internal json asset, check the default locale, decide which letters and textures are free, and
 * capitalise words.
 */
package com.zalvatra.games.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Json
import com.zalvatra.games.fragment.Letter

import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

object Utils {
    
    @JvmStatic
    fun findTilesDistance(pos1: Int, pos2: Int, columns: Int): Int {
        // Positions are row-major indices, so column is the remainder and row is the quotient.
        val x1 = pos1 % columns
        val y1 = pos1 / columns
        val x2 = pos2 % columns
        val y2 = pos2 / columns
        // With 4 columns, 0 and 5 are diagonal, giving 1*2+1 = 3. 0 and 2 share a row, giving
        // 2*2+0 = 4.
        val diff = if (x1 == x2 || y1 == y2) 0 else 1
        return max(abs(x1 - x2), abs(y1 - y2)) * 2 + diff
    }
    
    @JvmStatic
    fun getCharForNumber(i: Int): String? {
        // 1 gives "A" and 26 gives "Z". Anything outside 1 to 26 gives null.
        return if (i > 0 && i < 27) {
            'A'.plus(i - 1).toString()
        } else null
    }
    
    @JvmStatic
    fun getLetterPath(name: String): LetterPath {
        // Locale.ROOT keeps the file name independent of the device language, so "b" always loads
        // json/B.json.
        return Json().fromJson(LetterPath::class.java, Gdx.files.internal("json/" + name.uppercase(
            Locale.ROOT) + ".json"))
    }
    
    @JvmStatic
    fun isBritish(): Boolean {
        return Locale.getDefault() == Locale.UK
    }
    
    @JvmStatic
    fun isFreeLetter(l: Letter): Boolean {
        return l == Letter.A || l == Letter.B || l == Letter.C
    }
    
    @JvmStatic
    fun isFreeLetter(texture: String): Boolean {
        return texture == "apple" || texture == "ava" || texture == "blueberry" || texture == "bug_green"
                || texture == "bug_orange" || texture == "bug_violet" || texture == "clover" || texture == "dave"
                || texture == "flowers" || texture == "garnet" || texture == "pear"
    }
    
    @JvmStatic
    fun letterToInt(l: Letter): Int {
        val letter = l.name.lowercase(Locale.ROOT)
        val c = letter[0].code
        // 97 is 'a', so A maps to 1. A name whose first character is not a to z maps to 0.
        if (97 <= c && c < 97 + 26) {
            return c - 96
        }
        return 0
    }
    
    @JvmStatic
    fun toCamelCaseWord(word: String?): String {
        // Null and empty give "". "hELLO" gives "Hello". One character is simply uppercased.
        word ?: return ""
        val length = word.length
        if (length != 0) {
            if (length != 1) {
                val first = word[0].uppercaseChar()
                val rest = word.substring(1).lowercase(Locale.getDefault())
                return "$first$rest"
            }
            return word.uppercase(Locale.getDefault())
        }
        return ""
    }
}
