/*
 * Names the two parts a shape can play: frame or shape.
 */
package com.zalvatra.shapes.struct

enum class Role{
    FRAME, SHAPE
}
