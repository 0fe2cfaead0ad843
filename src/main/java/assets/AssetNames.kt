package assets

/**
 * Atlas region names: folder and file share one name, e.g. "apple" with "_idle" gives
 * "apple_idle/apple_idle".
 */
object AssetNames {
    @JvmStatic
    fun regionName(name: String, ending: String): String = "$name$ending/$name$ending"
}
