/*
 * Traces a letter's strokes as Catmull-Rom splines loaded through Utils.getLetterPath, maps spline
 * points into screen space, and erases each stroke's polygon mask in its own framebuffer as a
 * touch follows the stroke. The call order matters: calculateLetterSize sets letterH and scaleXY,
 * setLetterDimensions then derives startX and startY, createPath loads the splines and positions
 * the current stroke, and createMask builds the brush and one buffer per mask. After that, moveTo,
 * eraseMask and nextPath share currentPath, current.x and the temp vectors, so they must be used
 * from one thread in sequence.
 */
package com.zalvatra.games.scene.controller

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.PolygonRegion
import com.badlogic.gdx.graphics.g2d.PolygonSprite
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer
import com.badlogic.gdx.math.CatmullRomSpline
import com.badlogic.gdx.math.EarClippingTriangulator
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.utils.Fruit
import com.zalvatra.games.utils.LetterPath
import com.zalvatra.games.utils.Utils

class DrawScenePathController(
    private val letter: Letter,
    private val name: String,
    private val grassScale: Float,
    private val worldWidth: Int,
    private val worldHeight: Int
) {

    lateinit var paths: Array<CatmullRomSpline<Vector2>>
        private set
    lateinit var lp: LetterPath
        private set
    var currentPath = 0
        private set
    private var letterH: Float = 0f
    private var letterW: Float = 0f
    lateinit var clearBrush: TextureRegion
        private set
    /**
     * For grassScale 1 the brush is 100 by 150 pixels. The init block enlarges it for every letter
     * except X.
     */
    private var eraseWidth = (100 * grassScale).toInt()
    private var eraseHeight = (150 * grassScale).toInt()
    lateinit var scratchFBOs: MutableList<FrameBuffer>
        private set
    lateinit var scratchRegions: MutableList<TextureRegion>
        private set

    var scaleXY: Float = 0f
        private set

    /**
     * Holds the spline parameter that calculatePathPositions picked as the start of the current
     * stroke.
     */
    var currentStartPos = PATH_START_POINT
        private set
    var startX = 0
        private set
    var startY = 0
        private set

    /**
     * Only x is used, as the spline parameter reached so far on the current stroke.
     */
    val current = Vector2(PATH_START_POINT, 0f)

    var fruitPathPosition = 0.9f
        private set

    var fruitScale = 2.85f
        private set

    init {
        // Scales with aspect ratio, so a 1600 by 1000 world keeps 2.85, because 2.85 * 1.6 / 1.6 =
        // 2.85.
        fruitScale = fruitScale * (worldWidth.toFloat() / worldHeight) / 1.6f
        if (letter != Letter.X) {
            // With grassScale 1 this gives a 121 by 165 brush.
            eraseWidth = (110 * grassScale * 1.1f).toInt()
            eraseHeight = (150 * grassScale * 1.1f).toInt()
        }
    }

    private val temp = Vector2()
    private val tempAngle = Vector2()

    /**
     * The result is in degrees in [0, 360), with y taken as y1 - y2 so a smaller second y
     * counts as a positive angle. For example, a second point straight right gives 0 and one
     * straight up-screen (smaller y) gives 90.
     */
    private fun bearing(x1: Double, y1: Double, x2: Double, y2: Double): Double {
        val y = y1 - y2
        val x = x2 - x1
        var rad = Math.atan2(y, x)
        if (rad < 0) rad += 2 * Math.PI
        return rad * (180 / Math.PI)
    }

    /**
     * For worldHeight 1000, letterH is 650 and scaleXY is 6.5, so one path unit on a 0 to 100
     * scale spans 6.5 pixels.
     */
    fun calculateLetterSize(): FloatArray {
        letterH = worldHeight * 0.65f
        scaleXY = letterH / 100
        return floatArrayOf(letterH, scaleXY)
    }

    fun setLetterDimensions(backWidth: Float, backHeight: Float) {
        // This keeps the background's aspect ratio. For example, an 800 by 1000 background with
        // letterH 650 gives letterW 520, so a 1600-wide world has startX 540, and startY is (650 -
        // 880) / 2 = -115.
        letterW = backWidth / backHeight * letterH
        startX = ((worldWidth - letterW) / 2).toInt()
        startY = ((letterH - 0.88f * worldHeight) / 2).toInt()
    }

    fun calculatePathPositions() {
        val spline = paths[currentPath]
        // The chord from t = 0.9 to t = 1 in screen space gives the end direction and length that
        // size the fruit's stopping point.
        spline.valueAt(temp, 0.9f)
        spline.valueAt(tempAngle, 1f)
        val x1 = startX + temp.x * scaleXY
        val y1 = startY + worldHeight - temp.y * scaleXY
        val x2 = startX + tempAngle.x * scaleXY
        val y2 = startY + worldHeight - tempAngle.y * scaleXY
        val dist = Vector2.dst(x1, y1, x2, y2)
        val bear = bearing(x1.toDouble(), y1.toDouble(),x2.toDouble(), y2.toDouble())
        // The fruit radius in that bearing, shrunk by fruitScale, is turned into a parameter
        // offset back from the path end. For example, radius 50, grassScale 1, fruitScale 2.85 and
        // dist 100 give 1 - 0.1754 * 0.1, which is about 0.982.
        fruitPathPosition = 1 - ((Fruit.valueOf(letter.fruit.uppercase()).getRadius(bear) * grassScale) / fruitScale) / dist * 0.1f

        // Only the first matching letter and stroke case applies. The Y and F cases return early,
        // so they skip the start-point group below, but they still record currentStartPos.
        if (Letter.A == letter && currentPath == 2) {
            fruitPathPosition -= 0.03f
        }  else if (Letter.Y == letter && (currentPath == 0 || currentPath == 1)) {
            fruitPathPosition -= 0.07f
            currentStartPos = current.x
            return
        } else if (Letter.K == letter && currentPath == 1) {
            fruitPathPosition -= 0.02f
        } else if (Letter.D == letter && currentPath == 1) {
            current.x = 0f
        } else if (Letter.B == letter && (currentPath == 1 || currentPath == 2)) {
            current.x = 0f
        } else if (Letter.B == letter) {
            current.x = -0.01f
        } else if (Letter.F == letter && (currentPath == 1 || currentPath == 2)) {
            current.x = 0f
            currentStartPos = current.x
            return
        }
        // Move starting point of Q, on path 0
        if (Letter.Q == letter && currentPath == 0) {
            current.x = 0.065f
            fruitPathPosition -= 0.03f
        } else if (Letter.O == letter && currentPath == 0) {
            current.x = 0.065f
            fruitPathPosition -= 0.04f
        }else if (Letter.N == letter && currentPath == 2) {
            current.x = 0.13f
        } else if (Letter.V == letter && currentPath == 1) {
            current.x = 0.13f
        } else if (Letter.W == letter && (currentPath == 1 || currentPath == 3)) {
            current.x = 0.13f
        }
        currentStartPos = current.x
    }

    /**
     * Path y grows upward while screen y is flipped against worldHeight. For example, with startY
     * -115 and scaleXY 6.5, a path point at y 100 lands at screen y 235.
     */
    fun toScreenCoords(pathCoords: Vector2): Vector2 {
        val x = startX + pathCoords.x * scaleXY
        val y = startY + worldHeight - pathCoords.y * scaleXY
        return Vector2(x, y)
    }

    fun getPathValue(pathIndex: Int, t: Float, out: Vector2): Vector2 {
        paths[pathIndex].valueAt(out, t)
        return out
    }

    fun getPathDerivative(pathIndex: Int, t: Float, out: Vector2): Vector2 {
        paths[pathIndex].derivativeAt(out, t)
        return out
    }

    /**
     * Steps along the current path while it gets closer to the touch.
     * @return the reached path position and whether the touch is followed
     */
    fun moveTo(touch: Vector2, point: Float, prevDst: Float): Pair<Float, Boolean> {
        var tx = point
        var prevD = prevDst
        // Advances by LINE_STEP while the touch keeps getting closer. Once the distance grows, the
        // closest point has been passed and the touch counts as followed. The result never falls
        // below current.x, so progress never goes back.
        while (true) {
            paths[currentPath].valueAt(temp, tx)
            temp.set(startX + temp.x * scaleXY, startY + worldHeight - temp.y * scaleXY)
            val d = Vector2.dst(touch.x, touch.y, temp.x, temp.y)
            if (d > prevD) {
                // Refreshes temp and tempAngle with the path-space point and tangent at the
                // reached parameter.
                paths[currentPath].valueAt(temp, tx)
                paths[currentPath].derivativeAt(tempAngle, tx)
                return Pair(Math.max(tx, current.x), true)
            } else if (d > 70 * grassScale) {
                return Pair(current.x, false)
            }
            prevD = d
            tx += LINE_STEP
        }
    }

    fun eraseMask(
        batch: SpriteBatch, backX: Float, backY: Float, backWidth: Float, backHeight: Float, point: Float) {
        paths[currentPath].valueAt(temp, point)
        paths[currentPath].derivativeAt(tempAngle, point)
        val screenPos = Vector2(startX + temp.x * scaleXY, startY + worldHeight - temp.y * scaleXY)
        batch.projectionMatrix.setToOrtho2D(backX, backY, backWidth, backHeight)
        scratchFBOs[currentPath].begin()
        // With GL_ZERO and GL_ONE_MINUS_SRC_ALPHA the destination is multiplied by one minus the
        // brush alpha. Opaque brush pixels therefore clear the mask, and the source colour is
        // ignored.
        batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA)
        batch.enableBlending()
        batch.begin()
        // The brush rotates about its centre by 90 minus the tangent angle, so its long side
        // follows the stroke direction.
        batch.draw(clearBrush,
            screenPos.x - eraseWidth / 2, screenPos.y - eraseHeight / 2,
            eraseWidth / 2f,
            eraseHeight / 2f,
            eraseWidth.toFloat(),
            eraseHeight.toFloat(),
            1f, 1f, 90f - tempAngle.angleDeg())
        batch.end()
        scratchFBOs[currentPath].end()
        // X's first stroke also erases buffer 1, so both buffers are cleared along the same stamp.
        if (Letter.X == letter && (currentPath == 0)) {
            scratchFBOs[1].begin()
            batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA)
            batch.enableBlending()
            batch.begin()
            batch.draw(clearBrush,
                screenPos.x - eraseWidth / 2, screenPos.y - eraseHeight / 2,
                eraseWidth / 2f,
                eraseHeight / 2f,
                eraseWidth.toFloat(),
                eraseHeight.toFloat(),
                1f, 1f, 90f - tempAngle.angleDeg())
            batch.end()
            scratchFBOs[1].end()
        }
    }

    fun nextPath(): Boolean {
        // Resets progress before the next stroke. If no stroke is left, the index is stepped back
        // to the last one with progress 1, and true means the letter is finished.
        current.x = PATH_START_POINT
        currentPath++
        return if (currentPath == paths.size) {
            currentPath--
            current.x = 1f
            true
        } else {
            calculatePathPositions()
            false
        }
    }

    /**
     * Shifts a parameter back by a letter- and stroke-specific amount, and the first matching case
     * wins. For example, 0.95 for letter U becomes 0.935, while letters with no case return v
     * unchanged.
     */
    fun moveCloserToBug(v: Float): Float {
        if (Letter.B == letter && currentPath == 0) {
            return v - 0.03f
        } else if (Letter.D == letter && currentPath == 0) {
            return v - 0.03f
        } else if (Letter.I == letter && currentPath == 0) {
            return v - 0.03f
        } else if (Letter.N == letter && currentPath == 0) {
            return v - 0.03f
        }  else if (Letter.N == letter && currentPath == 2) {
            return v - 0.03f
        } else if (Letter.U == letter) {
            return v - 0.015f
        } else if (Letter.V == letter) {
            return v - 0.02f
        } else if (Letter.O == letter) {
            return v - 0.025f
        } else if (Letter.Q == letter) {
            return v - 0.025f
        } else if (Letter.K == letter && currentPath == 0) {
            return v - 0.02f
        }
        return v
    }

    fun createMask(backWidth: Float, backHeight: Float) {
        val w = eraseWidth
        val h = eraseHeight
        val h2 = h/2
        val clearBrushPixmap = Pixmap(w, h, Pixmap.Format.RGBA4444)
        clearBrushPixmap.setColor(1f, 1f, 1f, 1f)
        // Only the top half of the brush is opaque. The lower half stays transparent, so each
        // stamp clears half of its rectangle.
        clearBrushPixmap.fillRectangle(0, 0, w, h2)
        clearBrush = TextureRegion(Texture(clearBrushPixmap))
        clearBrushPixmap.dispose()

        val width = backWidth.toInt()
        val height = backHeight.toInt()

        val erasePixmap = Pixmap(width, height, Pixmap.Format.RGBA4444)
        erasePixmap.setColor(1f, 1f, 1f, 1f)
        erasePixmap.fillRectangle(0, 0, width, height)
        val textureBack = Texture(erasePixmap)
        erasePixmap.dispose()

        // Maps mask vertices, given on the path scale, into background pixels. Odd entries are y
        // values, flipped against worldHeight.
        val scaleX = worldWidth / backWidth * scaleXY
        val scaleY = worldHeight / backHeight * scaleXY

        val triangulator = EarClippingTriangulator()
        val sp = PolygonSpriteBatch()

        scratchFBOs = ArrayList(lp.masks.size)
        scratchRegions = ArrayList(lp.masks.size)

        for (j in lp.masks.indices) {
            // The parts arrays of lp.masks are rewritten in place, so a second createMask call
            // would scale them again.
            val vertices = lp.masks[j].parts
            for (i in vertices.indices) {
                if ((i % 2) == 0) {
                    vertices[i] *= scaleX
                } else {
                    vertices[i] = worldHeight - vertices[i] * scaleY
                }
            }
            val triangleIndices = triangulator.computeTriangles(vertices, 0, vertices.size)
            val region = PolygonRegion(TextureRegion(textureBack), vertices, triangleIndices.items)
            val mask =  PolygonSprite(region)
            val builder = GLFrameBuffer.FrameBufferBuilder(width, height)
            builder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444)
            val fbo = builder.build()
            scratchFBOs.add(fbo)
            val fboRegion = TextureRegion(fbo.colorBufferTexture)
            scratchRegions.add(fboRegion)
            // The framebuffer colour texture is stored upside down relative to TextureRegion, so
            // the region is flipped on y.
            fboRegion.flip(false, true)
            fbo.begin()
            // The buffer starts fully transparent. Drawing the solid white polygon then leaves
            // opaque pixels only inside the stroke's mask, which eraseMask later clears.
            Gdx.gl.glClearColor(1f, 1f, 1f, 0f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            sp.begin()
            mask.draw(sp)
            sp.end()
            fbo.end()
        }
        sp.dispose()
        textureBack.dispose()
    }

    /**
     * Indices outside 0 until paths.size are ignored. The index is bounded by the spline count,
     * while the buffers are indexed by mask.
     */
    fun disposeCurrentPathBuffer(index: Int) {
        if (index >= 0) {
            if (index < paths.size) {
                scratchRegions[index].texture.dispose()
                scratchFBOs[index].end()
                scratchFBOs[index].dispose()
            }
        }
    }

    fun dispose() {
        paths.clear()
        // Only buffers from currentPath onward are released here. Lower indices are left to
        // disposeCurrentPathBuffer.
        for (i in currentPath until scratchFBOs.size) {
            scratchFBOs[i].end()
            scratchFBOs[i].dispose()
            scratchRegions[i].texture.dispose()
        }
        scratchFBOs.clear()
        scratchRegions.clear()
        clearBrush.texture.dispose()
    }

    fun createPath() {
        lp = Utils.getLetterPath(name)
        paths = Array(lp.paths.size)
        for (i in lp.paths.indices) {
            // The false argument builds an open spline, so t from 0 to 1 runs from the first to
            // the last control point.
            paths.add(CatmullRomSpline(lp.paths[i].points, false))
        }
        calculatePathPositions()
    }

    fun eraseEndOfCurrent(
        batch: SpriteBatch, backX: Float, backY: Float, backWidth: Float, backHeight: Float) {
        // Stamps the brush at 0.01 steps from 0.92 up to 1.05 to clear the tail of the stroke,
        // including parameters past the end.
        var point = 0.92f
        while (point <= 1.05f) {
            eraseMask(batch, backX, backY, backWidth, backHeight, point)
            point += 0.01f
        }
    }

    companion object {
        /**
         * One step is 0.00075 of a stroke, about 1333 steps over a whole stroke.
         */
        const val LINE_STEP = 0.00075f
        const val PATH_START_POINT = 0.015f
    }
}
