/*
 * Describes one shape by type, paint, size, rotation, role and position. Only paint, size and
 * rotation are mutable.
 */
package com.zalvatra.shapes.struct

import com.badlogic.gdx.math.Vector2

data class Shape(val type: Type = Type.Circle,
                 var paint: Paint = Paint(),
                 var size: Size = Size.M,
                 var rotation:Float = 0f,
                 val role: Role = Role.FRAME,
                 val pos: Vector2 = Vector2(0f, 0f))
