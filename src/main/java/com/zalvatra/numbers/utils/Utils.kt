package com.zalvatra.numbers.utils

import com.zalvatra.games.utils.LetterPath
import com.zalvatra.numbers.ui.Number
import com.zalvatra.games.utils.Utils as GameUtils

/**
 * The numbers game's helpers. What the letters game shares (tile distance, path files, name
 * casing) is handed on to its Utils.
 */
object Utils {

    /** ONE, TWO and THREE are open to every user, as A, B and C are in the letters game. */
    @JvmStatic
    fun isFreeLetter(n: Number): Boolean = n == Number.ONE || n == Number.TWO || n == Number.THREE

    /** Whether the atlas of this fruit, bug, kid or bush belongs to the free set. */
    @JvmStatic
    fun isFreeLetter(texture: String): Boolean = GameUtils.isFreeLetter(texture)

    @JvmStatic
    fun letterToInt(n: Number): Int = n.number

    @JvmStatic
    fun findTilesDistance(pos1: Int, pos2: Int, columns: Int): Int = GameUtils.findTilesDistance(pos1, pos2, columns)

    /** Reads json/<name>.json. */
    @JvmStatic
    fun getLetterPath(name: String): LetterPath = GameUtils.getLetterPath(name)

    @JvmStatic
    fun toCamelCaseWord(word: String?): String = GameUtils.toCamelCaseWord(word)
}
