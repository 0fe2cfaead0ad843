/*
 * Draws one scene's gameplay layer with libGDX: a row of dots along the current path, the bug
 * riding that path, the fruit at its target point, the opening letter, a bottom strip of grass,
 * kid and bush, and scratch overlays. Path points, derivatives and screen coordinates all come
 * from DrawScenePathController, and this class turns them into scaled, rotated sprites. Every
 * method draws into a batch the caller has already begun, so the order of calls sets the layering.
 * The dot, bug and fruit sprites are rebuilt on each call and exposed read-only, while keyFrame is
 * shared scratch that every draw overwrites.
 */
package com.zalvatra.games.scene.controller

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.Texture.TextureFilter
import com.badlogic.gdx.graphics.Texture.TextureWrap
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector2
import com.zalvatra.games.animation.Interact
import com.zalvatra.games.fragment.Letter

/**
 * grassScale is the common scale for atlas frames and pixel offsets, and worldWidth and
 * worldHeight place the letter and the screen edges.
 */
class DrawSceneRenderController(private val letter: Letter,
                            private val grassScale: Float,
                            private val worldWidth: Int,
                            private val worldHeight: Int) {

    /**
     * Reused out-parameters for getPathValue and getPathDerivative, so drawing a frame allocates
     * no new vectors.
     */
    private val temp = Vector2()
    private val tempAngle = Vector2()

    /**
     * Holds the last dot drawn by drawDots; each dot replaces it.
     */
    var dot: Sprite? = null
        private set

    var bug: Sprite? = null
        private set

    var fruit: Sprite? = null
        private set

    private var keyFrame: AtlasRegion? = null

    fun drawDots(batch: SpriteBatch, pathController: DrawScenePathController, dotAnimation: Animation<AtlasRegion>,
                 defaultDot: AtlasRegion, dotsTime: Float,
                 currentDot: Int, currentInteract: Interact) {

        val numDots = pathController.lp.dots[pathController.currentPath]

        if (numDots != 0) {

            // Picks the animated dot. If it falls among dots the bug has passed, it wraps into the
            // remaining range unless interaction is YES. Example: numDots 10, current.x 0.35 gives
            // start 3; currentDot 12 gives 2, then 2 % 7 + 3 = 5.
            var actualDot = currentDot % numDots
            var start = (numDots * pathController.current.x).toInt() % numDots

            if (actualDot < start) {
                if (currentInteract != Interact.YES) {
                    actualDot = actualDot % (numDots - start) + start
                }
            }

            // With fruitPathPosition f = 0.5 this is 0.75, so spacing is (0.25 - currentStartPos)
            // / 11 for ten dots. start is then reset to 0 so the loop covers every dot.
            var bugTimesFruit = pathController.fruitPathPosition * 3.0f * (1 - pathController.fruitPathPosition)
            var spacing = (1 - bugTimesFruit - pathController.currentStartPos) / (numDots + 1)
            start = 0
            val fruitPathPositionStart = 1 - pathController.fruitPathPosition

            // Reused as a fixed shift f * 1.45 * (1 - f) added to every dot, which is 0.3625 for f
            // = 0.5.
            bugTimesFruit = pathController.fruitPathPosition * 1.45f
            var fraction = fruitPathPositionStart
            var plusSpacing: Float

            if (letter == Letter.Y && (pathController.currentPath == 0 || pathController.currentPath == 1)) {
                spacing *= 1.1f
                fraction -= .06f
            }

            // Dot i appears only once dotsTime * 4.5 exceeds i, so dots show up one by one about
            // 4.5 per time unit.
            for (i in numDots - 1 downTo start) {
                if (i < dotsTime * 4.5) {
                    plusSpacing = (i + 1) * spacing + bugTimesFruit * fraction
                    val dotPos = pathController.moveCloserToBug(pathController.currentStartPos + plusSpacing)

                    // Skips dots the bug has reached or passed (within 0.0015), so the row shrinks
                    // as the bug moves.
                    if (dotPos - 0.0015f > pathController.current.x) {
                        pathController.getPathValue(pathController.currentPath, dotPos, temp)

                        // Only the selected dot plays the looping animation; all others use the
                        // static frame.
                        if (i == actualDot)
                            dot = Sprite(dotAnimation.getKeyFrame(dotsTime, true))
                        else
                            dot = Sprite(defaultDot)

                        val screenDot = pathController.toScreenCoords(temp)
                        dot!!.setCenter(screenDot.x, screenDot.y)
                        dot!!.setOriginCenter()
                        dot!!.setScale(grassScale)
                        dot!!.draw(batch)
                    }
                }
            }
        }
    }

    fun drawBug(batch: SpriteBatch, pathController: DrawScenePathController, bugAnimation: Animation<AtlasRegion>,
                bugStateTime: Float, currentInteract: Interact) {
        // Once the FINAL animation has ended, nothing is drawn and bug keeps its previous sprite.
        if (!(currentInteract == Interact.FINAL && bugAnimation.isAnimationFinished(bugStateTime))) {

            keyFrame = bugAnimation.getKeyFrame(bugStateTime, false)
            bug = Sprite(keyFrame)

            // Packed sizes account for atlas rotation, so the sprite matches the trimmed frame.
            val bugWidth = keyFrame!!.rotatedPackedWidth * grassScale
            val bugHeight = keyFrame!!.rotatedPackedHeight * grassScale
            bug!!.setSize(bugWidth, bugHeight)

            // Samples slightly ahead of current.x so the bug sits just in front of the passed
            // dots.
            pathController.getPathValue(pathController.currentPath, pathController.current.x + 0.00225f, temp)
            val pos = pathController.toScreenCoords(temp)
            val x = pos.x
            val y = pos.y

            // The origin is the centre of the untrimmed frame minus the trim offset, so trimmed
            // frames centre and rotate like the full image.
            val originX = (keyFrame!!.originalWidth / 2 - keyFrame!!.offsetX) * grassScale
            val originY = (keyFrame!!.originalHeight / 2 - keyFrame!!.offsetY) * grassScale
            bug!!.setBounds(x - originX, y - originY, bugWidth, bugHeight)
            bug!!.setOrigin(originX, originY)
            if (keyFrame!!.rotate)
                bug!!.rotate90(true)

            // The heading is read just ahead of the bug. A path heading of 0 degrees (rightward)
            // turns the sprite by 90.
            pathController.getPathDerivative(pathController.currentPath, pathController.current.x + 0.003f, tempAngle)
            bug!!.setRotation(bug!!.rotation + 90 - tempAngle.angleDeg())
            bug!!.draw(batch)
        }
    }

    fun drawFruit(batch: SpriteBatch, pathController: DrawScenePathController, fruitAnimation: Animation<AtlasRegion>,
                  fruitStateTime: Float, currentInteract: Interact) {
        // Same end rule as drawBug: after the FINAL animation finishes, fruit is left as it was.
        if (!(currentInteract == Interact.FINAL && fruitAnimation.isAnimationFinished(fruitStateTime))) {
            pathController.getPathValue(pathController.currentPath, pathController.fruitPathPosition, temp)

            // the fruit keeps a fixed size once it is leaving or done
            var scale = grassScale * 2.0625f / (if (currentInteract != Interact.OUT && currentInteract != Interact.FINAL) {
                pathController.fruitScale
            } else {
                1.7f
            })
            // && binds tighter than ||, so this matches T on path 0 or G on path 1.
            if (letter == Letter.T && pathController.currentPath == 0 || letter == Letter.G && pathController.currentPath == 1) {
                scale *= 0.83f
            }

            keyFrame = fruitAnimation.getKeyFrame(fruitStateTime, false)
            fruit = Sprite(keyFrame)

            val fruitWidth = keyFrame!!.rotatedPackedWidth * scale
            val fruitHeight = keyFrame!!.rotatedPackedHeight * scale
            fruit!!.setSize(fruitWidth, fruitHeight)

            val screenFruit = pathController.toScreenCoords(temp)
            var x = screenFruit.x
            if (Letter.V == letter && pathController.currentPath == 0) {
                x += 6 * grassScale
            }
            val y = screenFruit.y

            val originX = (keyFrame!!.originalWidth / 2 - keyFrame!!.offsetX) * scale
            val originY = (keyFrame!!.originalHeight / 2 - keyFrame!!.offsetY) * scale
            // These two fruits are centred on the path point by box size rather than by the
            // trimmed origin.
            if (letter.fruit == "blueberry" || letter.fruit == "strawberry") {
                fruit!!.setBounds(x - fruitWidth / 2f, y - fruitHeight / 2f, fruitWidth, fruitHeight)

                // Grouped as (blueberry and J) or S, so S is raised by 20 * scale whenever its
                // fruit is one of the two.
                if (letter.fruit == "blueberry" && letter == Letter.J || letter == Letter.S) {
                    fruit!!.setBounds(x - fruitWidth / 2f, 20 * scale + y - fruitHeight / 2f, fruitWidth, fruitHeight)
                }
            } else {
                fruit!!.setBounds(x - originX, y - originY, fruitWidth, fruitHeight)
            }
            fruit!!.setOrigin(originX, originY)
            if (keyFrame!!.rotate)
                fruit!!.rotate90(true)
            fruit!!.draw(batch)
        }
    }

    /**
     * Scales the letter so its drawn height equals letterH. It centres the letter at mid-width and
     * 56% of world height and returns the sprite to the caller.
     */
    fun drawStartLetter(batch: SpriteBatch,
                        letterAnimation: Animation<AtlasRegion>, grassBackAnimation: Animation<AtlasRegion>,
                        grassFrontAnimation: Animation<AtlasRegion>, startStateTime: Float, letterH: Float): Sprite {
        val keyFrame = letterAnimation.getKeyFrame(startStateTime, false)
        this.keyFrame = keyFrame
        val scale = letterH / keyFrame.rotatedPackedHeight
        val letterSprite = Sprite(keyFrame)
        val letterWidth = keyFrame.rotatedPackedWidth * scale
        letterSprite.setSize(letterWidth, letterH)
        val letterX = worldWidth / 2f
        val letterY = worldHeight * .56f

        val originX = (keyFrame.originalWidth / 2 - keyFrame.offsetX) * scale
        val originY = (keyFrame.originalHeight / 2 - keyFrame.offsetY) * scale
        letterSprite.setBounds(letterX - originX, letterY - originY, letterWidth, letterH)
        letterSprite.setOrigin(originX, originY)
        if (keyFrame.rotate)
            letterSprite.rotate90(true)
        letterSprite.draw(batch)

        // Grass is drawn after the letter so it covers the letter's base.
        drawKeyFrame(batch, grassBackAnimation.getKeyFrame(startStateTime), 0f, -10 * grassScale, 0, grassScale)
        drawKeyFrame(batch, grassFrontAnimation.getKeyFrame(startStateTime), 0f, -10 * grassScale, 0, grassScale)

        return letterSprite

    }

    /**
     * Layers from back to front: green strip 95 * grassScale high, back grass, kid, bush, front
     * grass.
     */
    fun drawBottom(batch: SpriteBatch,
                   green: Texture, grassBackAnimation: Animation<AtlasRegion>,
                   grassFrontAnimation: Animation<AtlasRegion>, bushAnimation: Animation<AtlasRegion>,
                   kidAnimation: Animation<AtlasRegion>,
                   startStateTime: Float, stateTime: Float, kidStateTime: Float) {
        batch.draw(green, 0f, 0f, worldWidth.toFloat(), 95 * grassScale)

        drawKeyFrame(batch, grassBackAnimation.getKeyFrame(startStateTime), 0f, -10 * grassScale, 0, grassScale)

        // draw the kid
        val kidKeyFrame = kidAnimation.getKeyFrame(kidStateTime, false)
        keyFrame = kidKeyFrame
        val kidScale = grassScale
        // The kid goes on the right edge for "ava" and the bush takes the opposite side. Each is
        // aligned by its untrimmed width.
        val kidX = if (letter.kid == "ava") worldWidth - kidKeyFrame.originalWidth * kidScale else 0f
        drawKeyFrame(batch, kidKeyFrame, kidX, 0f, 0, kidScale)

        // draw the bush
        val bushKeyFrame = bushAnimation.getKeyFrame(stateTime, false)
        keyFrame = bushKeyFrame
        val bushScale = grassScale
        val bushX = if (letter.kid != "ava") worldWidth - bushKeyFrame.originalWidth * bushScale else 0f

        // Berry bushes are raised by 13 units and flower bushes lowered by 10, both scaled.
        var bushY = if (letter.bush == "berry") {
            13 * bushScale
        } else {
            0f
        }
        if (letter.bush == "flowers") {
            bushY = -10f * bushScale
        }
        drawKeyFrame(batch, bushKeyFrame, bushX, bushY, 0, bushScale)
        drawKeyFrame(batch, grassFrontAnimation.getKeyFrame(startStateTime), 0f, -10 * grassScale, 0, grassScale)
    }

    /**
     * Only regions whose index is at least currentPath are drawn, so overlays for finished paths
     * drop out. Each region is drawn at its full texture size, not its region size.
     */
    fun drawScratchRegions(batch: SpriteBatch, scratchRegions: List<TextureRegion>, currentPath: Int, backX: Float, backY: Float) {
        var region: TextureRegion
        for (i in scratchRegions.indices) {
            if (i >= currentPath) {
                region = scratchRegions[i]
                region.texture.setWrap(TextureWrap.Repeat, TextureWrap.Repeat)
                region.texture.setFilter(TextureFilter.Linear, TextureFilter.Linear)
                batch.draw(region, backX, backY, region.texture.width.toFloat(), region.texture.height.toFloat())
            }
        }
    }

    /**
     * Adds the atlas trim offsets back. A rotated region is drawn at -90 degrees about its
     * bottom-left corner, with width and height swapped and y raised by its height so it lands
     * upright in place.
     */
    fun drawKeyFrame(batch: SpriteBatch, keyFrame: AtlasRegion, x: Float, y: Float, rotation: Int, scale: Float) {
        var x = x
        var y = y
        x += keyFrame.offsetX * scale
        y += keyFrame.offsetY * scale
        var degrees = rotation
        var width = keyFrame.rotatedPackedWidth
        var height = keyFrame.rotatedPackedHeight
        if (keyFrame.rotate) {
            degrees -= 90
            y += keyFrame.rotatedPackedHeight * scale
            width = keyFrame.rotatedPackedHeight
            height = keyFrame.rotatedPackedWidth
        }
        batch.draw(keyFrame, x, y, 0f, 0f, width, height, scale, scale, degrees.toFloat())
    }
}
