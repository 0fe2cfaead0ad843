/*
 * Three size grades, L, M and S, used as the keys in ShapeSizes.
 */
package com.zalvatra.shapes.struct

enum class Size {
    L, M, S
}
