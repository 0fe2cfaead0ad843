/*
 * Wraps a shape color, defaulting to white when none is given.
 */
package com.zalvatra.shapes.struct

import com.zalvatra.shapes.assets.ShapeColor

data class Paint(val pattern: ShapeColor = ShapeColor.white)
