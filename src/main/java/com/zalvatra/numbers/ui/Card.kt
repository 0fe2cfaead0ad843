/*
 * Models one face of a flat card as a Renderable whose sprite is centered on the origin and turned
 * into a four-vertex quad. Callers place it with initPos, rotate it by setting angle and then call
 * update to rebuild transform. resize changes the size and depth and then regenerates the
 * vertices. CardBatch reads transform, vertices and indices to build its shared mesh.
 */
package com.zalvatra.numbers.ui

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class Card(private val sprite: Sprite, private val w: Float, private val h: Float,
           private val back: Boolean) : Renderable() {
    @JvmField
    val transform = Matrix4()
    @JvmField
    val position = Vector3()
    @JvmField
    var angle = 0f
    private var defaultZ = 0f
    @JvmField
    var defaultY = 0f
    @JvmField
    var scale = 1f
    @JvmField
    var vertices: FloatArray
    /**
     * Two triangles over the four quad vertices, so each card adds six indices.
     */
    @JvmField
    var indices: ShortArray = shortArrayOf(0, 1, 2, 2, 3, 0)

    init {
        sprite.setSize(w, h)
        sprite.setPosition(-sprite.width * 0.5f, -sprite.height * 0.5f)
        sprite.setOriginCenter()
        vertices = convert(sprite.vertices)
    }

    // Turns the sprite's vertices into position, normal and texture coordinate data;
    // the back side uses another vertex order and a normal facing -Z.
    private fun convert(sprite: FloatArray): FloatArray {
        // Each sprite vertex is five floats (x, y, packed color, u, v). Color is dropped and z is
        // set to 0, which gives eight floats per vertex.
        return if (!back) {
            floatArrayOf(
                sprite[5], sprite[6], 0f, 0f, 0f, 1f, sprite[8], sprite[9],
                sprite[0], sprite[1], 0f, 0f, 0f, 1f, sprite[3], sprite[4],
                sprite[15], sprite[16], 0f, 0f, 0f, 1f, sprite[18], sprite[19],
                sprite[10], sprite[11], 0f, 0f, 0f, 1f, sprite[13], sprite[14]
            )
        } else {
            floatArrayOf(
                sprite[0], sprite[1], 0f, 0f, 0f, -1f, sprite[3], sprite[4],
                sprite[5], sprite[6], 0f, 0f, 0f, -1f, sprite[8], sprite[9],
                sprite[10], sprite[11], 0f, 0f, 0f, -1f, sprite[13], sprite[14],
                sprite[15], sprite[16], 0f, 0f, 0f, -1f, sprite[18], sprite[19]
            )
        }
    }

    private fun restoreY() {
        position.y = defaultY
    }

    fun dispose() {
        sprite.texture.dispose()
    }

    fun initPos(x: Float, y: Float, z: Float) {
        defaultY = y
        defaultZ = z
        position[x, y] = z
    }

    fun resize(scale: Float) {
        this.scale = scale
        sprite.setSize(w * scale, h * scale)
        // Raises depth slightly with scale, so a scale of 1.2 gives defaultZ + 0.001.
        position.z = defaultZ + (scale - 1f) * 0.005f
        update()
        vertices = convert(sprite.vertices)
    }

    fun update() {
        var z = position.z
        transform.setToRotation(Vector3.X, angle)
        // Past 85 degrees of rotation about X, y snaps back to defaultY and back faces use a
        // negated z.
        if (angle > 85) {
            restoreY()
            if (back) {
                z *= -1
            }
        }
        transform.trn(position.x, position.y, z)
        sprite.setPosition(-sprite.width * 0.5f, -sprite.height * 0.5f)
    }
}
