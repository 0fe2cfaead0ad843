/*
 * Turns a sized sprite into a flat textured quad for 3D drawing. init centers the sprite at the
 * origin and copies its corners into position, normal and texture data. update builds a transform
 * that rotates the quad about the X axis by angle and moves it to position. initPos should run
 * before resize, because resize derives depth from the stored default z.
 */
package com.zalvatra.games.fragment

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class Card(private val sprite: Sprite,
           private val w: Float,
           private val h: Float,
           private val back: Boolean
): Renderable() {
    var angle = 0f
    /**
     * Eight floats per corner (three position, three normal, two texture), so 32 floats after
     * init.
     */
    var vertices = FloatArray(0)
    var indices = shortArrayOf(0,1,2,2,3,0)
    val transform = Matrix4()
    val position = Vector3()
    var defaultY = 0f
    private var defaultZ = 0f
    var scale = 1f

    init{
        init(sprite)
    }

    fun init(sprite: Sprite){
        // Centering the sprite makes the X-axis rotation in update pivot through the card's
        // middle.
        sprite.setSize(w, h)
        sprite.setPosition(-sprite.width * 0.5f, -sprite.height * 0.5f)
        sprite.setOriginCenter()
        vertices = convert(sprite.vertices)
        indices = shortArrayOf(0,1,2,2,3,0)
    }

    // Converts sprite vertices (x, y, color, u, v) into position, normal and texture coordinates
    private fun convert(srcVertices: FloatArray): FloatArray {
        // The front lists corners top-left, bottom-left, bottom-right, top-right with normal +z,
        // and the back lists bottom-left, top-left, top-right, bottom-right with normal -z. With
        // the shared indices, the front winds counterclockwise seen from +z and the back
        // counterclockwise seen from -z.
        if (!back)
            return floatArrayOf(
                srcVertices[Batch.X2], srcVertices[Batch.Y2], 0f, 0f, 0f, 1f, srcVertices[Batch.U2], srcVertices[Batch.V2],
                srcVertices[Batch.X1], srcVertices[Batch.Y1], 0f, 0f, 0f, 1f, srcVertices[Batch.U1], srcVertices[Batch.V1],
                srcVertices[Batch.X4], srcVertices[Batch.Y4], 0f, 0f, 0f, 1f, srcVertices[Batch.U4], srcVertices[Batch.V4],
                srcVertices[Batch.X3], srcVertices[Batch.Y3], 0f, 0f, 0f, 1f, srcVertices[Batch.U3], srcVertices[Batch.V3])
        else
            return  floatArrayOf(
                /* bottom left  : */ srcVertices[Batch.X1], srcVertices[Batch.Y1], 0f, 0f, 0f, -1f, srcVertices[Batch.U1], srcVertices[Batch.V1],
                /* top left     : */ srcVertices[Batch.X2], srcVertices[Batch.Y2], 0f, 0f, 0f, -1f, srcVertices[Batch.U2], srcVertices[Batch.V2],
                /* top right    : */ srcVertices[Batch.X3], srcVertices[Batch.Y3], 0f, 0f, 0f, -1f, srcVertices[Batch.U3], srcVertices[Batch.V3],
                /* bottom right : */ srcVertices[Batch.X4], srcVertices[Batch.Y4], 0f, 0f, 0f, -1f, srcVertices[Batch.U4], srcVertices[Batch.V4])
    }

    fun initPos(x: Float, y: Float, z: Float){
        defaultY = y
        defaultZ = z
        position.set(x,y,z)
    }

    fun resize(scale: Float){
        this.scale = scale
        sprite.setSize(w * scale, h * scale)
        // Larger cards sit slightly nearer: scale 1.2 with default z 0 gives z 0.001.
        position.z = defaultZ + (scale - 1f) * 0.005f
        // update re-centers the resized sprite before convert reads its corners; converting first
        // would keep the old, off-center corners.
        update()
        vertices = convert(sprite.vertices)
    }

    fun update(){
        var z = position.z
        transform.setToRotation(Vector3.X, angle)
        // Past 85 degrees, y snaps back to its default and a back card's depth is mirrored for the
        // translation only, for example z 0.01 becomes -0.01. position.z itself is left unchanged.
        if (angle > 85f) {
            restoreY()
            z *= if (back) -1 else 1
        }
        transform.trn(position.x,position.y,z)
        sprite.setPosition(-sprite.width *0.5f, -sprite.height * 0.5f)
    }

    private fun restoreY(){
        position.y = defaultY
    }

    fun dispose(){
        sprite.texture.dispose()
    }
}
