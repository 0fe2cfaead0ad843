package com.zalvatra.shapes.assets

/**
 * Shape and frame colours as RGBA8888. white comes first: it paints plain frames and is never a
 * shape colour. The other names match the "<color>_<figure>" sounds of ActionSnd.
 */
enum class ShapeColor(val code: Int) {
    white(0xffffffff.toInt()),
    blue(0x2f80edff),
    green(0x27ae60ff),
    orange(0xf2994aff.toInt()),
    violet(0x9b51e0ff.toInt()),
    red(0xeb5757ff.toInt()),
    yellow(0xf2c94cff.toInt())
}
