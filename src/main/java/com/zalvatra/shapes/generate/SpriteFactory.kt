/*
 * Turns generated pairs into sized, tinted libGDX sprites and places them on screen. locateSprites
 * puts each frame, then each shape, at random preferred points and restarts the whole layout when
 * one cannot be placed. When its steps run out, it hands over to locateSpritesSaved, which reads a
 * stored or built-in stage. Both fill the shared holders map, keyed by pair id, and then empty the
 * caller's pair list and sprite map.
 */
package com.zalvatra.shapes.generate

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.zalvatra.shapes.assets.Border
import com.zalvatra.shapes.assets.ShapeColor
import com.zalvatra.shapes.holder.Screen
import com.zalvatra.shapes.level.Level
import com.zalvatra.shapes.level.Stage
import com.zalvatra.shapes.level.StagesHandler
import com.zalvatra.shapes.struct.PairHolder
import com.zalvatra.shapes.struct.Quadro
import com.zalvatra.shapes.struct.Shape
import com.zalvatra.shapes.struct.ShapePair
import com.zalvatra.shapes.utils.PositionUtils
import com.zalvatra.shapes.utils.Randomizer
import com.zalvatra.shapes.utils.StorageUtils
import java.util.Locale
import kotlin.math.min

object SpriteFactory {

    private const val LOG: String = "SpriteFactory"

    /**
     * Alpha of the white sprite returned by getMaskSprite.
     */
    private const val ALPHA = 0.4f
    /**
     * Caps both the tries per sprite in canFindPosition and the loop steps in locateSprites.
     */
    private const val maxAttempts = 1000
    /**
     * Number of passes in locateSpritesSaved that may use a stored stage.
     */
    private const val maxAttemptsForSaved = 10

    /**
     * Tries random preferred points until PositionUtils finds no overlap. It returns false after
     * 1000 tries and leaves the sprite at its last point. Points are shifted by 5% of the screen,
     * so (100, 200) on a 1920x1080 screen becomes the center (196, 254).
     */
    private fun canFindPosition(
        sprite: Sprite, bounds: Rectangle, cfx: Float,
        holders: MutableMap<Int, PairHolder>, bestPoints: List<Vector2>
    ): Boolean {
        var canFindPosition = 0
        do {
            if (++canFindPosition > maxAttempts) return false
            val point = Randomizer.oneOf(bestPoints)
            sprite.setCenter(point.x + Screen.widthPx * 0.05f, point.y + Screen.heightPx * 0.05f)
        } while (PositionUtils.hasInterception(sprite, bounds, cfx, holders))
        return true
    }

    /**
     * Keeps the texture's aspect ratio: a 200x100 mask at height 50 gets width 100.
     */
    private fun getMaskedSprite(mask: Texture, pattern: ShapeColor, height: Float) : Sprite {
        val width = height/mask.height * mask.width
        val sprite = Sprite(mask)
        sprite.setSize(width, height)
        sprite.color = Color(pattern.code)
        return sprite
    }

    private fun getShapeHeight(shape: Shape) : Float {
        // Sizes are fractions of the screen height, with 0.2 used when the type has no entry for
        // this size. On a 1080 px screen, 0.2 gives 216 px.
        val size = shape.type.sizes[shape.size] ?: 0.2f
        return size * Screen.heightPx
    }

    private fun locateSpritesSaved(
        generatedPairs: MutableList<ShapePair>,
        generatedSprites: MutableMap<Int, Quadro<Sprite, Sprite, Sprite, Sprite>>,
        holders: MutableMap<Int, PairHolder>,
        level: Level, backName: String, previous: List<Shape>
    ) : Boolean {

        val start = System.currentTimeMillis()

        Gdx.app.log(LOG, "start locating saved")

        holders.clear()
        // Counts the sprites to place: one per frameless pair and two otherwise. This count is the
        // key for both stored and built-in stages.
        var index = 0
        generatedPairs.forEach {
            index += if (it.noFrame) 1 else 2
        }

        var ratioX = 1f
        var ratioY = 1f

        var attempts = 0
        do {
            // Stored stages first, then the built-in stage for the screen shape
            val saved: Stage? = if (attempts < maxAttemptsForSaved && StorageUtils.haveStage(index)) {
                StorageUtils.getStage(index)
            } else {
                // Built-in stages use 1920 by 1440 or 1080 coordinates, so they are scaled to the
                // real screen.
                ratioX = Screen.widthPx/1920f
                val stage = if (Screen.isSquare) {
                    ratioY = Screen.heightPx/1440f
                    StagesHandler.square[index]
                } else {
                    Gdx.app.log(LOG, "saved FAILED, using default, time ${System.currentTimeMillis()-start}")
                    ratioY = Screen.heightPx/1080f
                    StagesHandler.long[index]
                }
                // After the increment below, this value makes the current pass the last one,
                // whatever the overlaps.
                attempts = 11
                stage
            }

            if (saved != null) {
                // Coordinates are read as (x, y) pairs from the end of the stage
                var pointIndex = index
                // Each pair takes its frame point before its shape point. With 3 sprites, the
                // first pair's frame reads entries 4 and 5 and its shape reads 2 and 3.
                generatedPairs.forEach {
                    holders[it.id] = PairHolder(it)

                    if (!it.noFrame) {
                        generatedSprites[it.id]?.first?.setCenter(
                            saved.coordinates[pointIndex * 2 - 2] * ratioX,
                            saved.coordinates[pointIndex * 2 - 1] * ratioY
                        )
                        pointIndex--
                    }

                    generatedSprites[it.id]?.second?.setCenter(
                        saved.coordinates[pointIndex * 2 - 2] * ratioX,
                        saved.coordinates[pointIndex * 2 - 1] * ratioY
                    )
                    pointIndex--

                    generatedSprites[it.id]?.let { sprites ->
                        holders[it.id]?.frameSprite = sprites.first
                        holders[it.id]?.shapeSprite = sprites.second
                        holders[it.id]?.shadow = sprites.third
                        holders[it.id]?.maskSprite = sprites.fourth
                        // Stores the shape sprite's lower-left corner, not the center set above.
                        holders[it.id]?.position?.set(sprites.second.x, sprites.second.y)
                    }

                }
            }
            // Passes repeat while overlaps remain, up to 11. The method returns true in every
            // case.
            attempts++
        } while (PositionUtils.hasInterceptions(generatedSprites) && attempts < 11)

        // The placed sprites stay reachable only through holders.
        generatedSprites.clear()
        generatedPairs.clear()

        Gdx.app.log(LOG, "saved SUCCESS, time ${System.currentTimeMillis()-start}, attempts $attempts")

        return true
    }

    /**
     * Clears the given list and refills it in place with new pairs from LevelFactory, returning
     * that same list.
     */
    private fun recreatePairs(
        level: Level, generatedPairs: MutableList<ShapePair>,
        backName: String, previous: List<Shape>
    ) : MutableList<ShapePair> {
        generatedPairs.clear()

        val newPairs = LevelFactory.levelToPairs(level, backName, previous)
        val nodes = mutableMapOf<Int, Triple<Sprite, Sprite, Sprite>>()

        newPairs.forEach { nodes[it.id] = Triple(getBorderSprite(it.frame), getShapeSprite(it.shape), getShadowSprite(it.shape)) }
        generatedPairs.addAll(newPairs)
        return generatedPairs
    }

    /**
     * The Border constant is named from the lowercase type and size names, ending in _m for size
     * M. valueOf throws if no constant has that name.
     */
    fun getBorderSprite(frame: Shape): Sprite {
        val type = frame.type.name.lowercase(Locale.ROOT)
        val size = frame.size.name.lowercase(Locale.ROOT)
        val border = Border.valueOf("${type}_$size")
        border.load()
        val sprite = getMaskedSprite(border(), frame.paint.pattern, getShapeHeight(frame))
        sprite.rotation = frame.rotation
        sprite.setAlpha(1f)
        return sprite
    }

    /**
     * A white copy of the figure at 40% alpha, sized and rotated like the frame.
     */
    fun getMaskSprite(frame: Shape): Sprite {
        frame.type.figure.load()
        val sprite = getMaskedSprite(frame.type.figure(), ShapeColor.white, getShapeHeight(frame))
        sprite.rotation = frame.rotation
        sprite.setAlpha(ALPHA)
        return sprite
    }

    fun getShadowSprite(frame: Shape): Sprite {
        frame.type.shadow.load()
        val shadow = frame.type.shadow()
        val height = getShapeHeight(frame)
        val width = height/shadow.height * shadow.width

        // Grows by a fifth of the shorter side in both directions, so 100x50 becomes 110x60. The
        // shadow is neither tinted nor rotated.
        val shadowOffset = min(width, height)*0.2f
        val sprite = Sprite(shadow)
        sprite.setSize(width+shadowOffset, height+shadowOffset)

        return sprite
    }

    /**
     * Same steps as getBorderSprite, but with the figure texture and the shape's own color and
     * rotation.
     */
    fun getShapeSprite(shape: Shape) : Sprite {
        shape.type.figure.load()
        val sprite = getMaskedSprite(shape.type.figure(), shape.paint.pattern, getShapeHeight(shape))
        sprite.rotation = shape.rotation
        sprite.setAlpha(1f)
        return sprite
    }

    /**
     * generatedPairs must not be empty, or the first step reads generatedPairs[0]. Every step,
     * restarts included, counts toward the 1000-step limit.
     */
    fun locateSprites(
        generatedPairs: MutableList<ShapePair>,
        generatedSprites: MutableMap<Int, Quadro<Sprite, Sprite, Sprite, Sprite>>,
        holders: MutableMap<Int, PairHolder>,
        bestPoints: List<Vector2>,
        level: Level, backName: String, previous: List<Shape>
    ) : Boolean {
        Gdx.app.log(LOG, "start generation")
        val start = System.currentTimeMillis()

        var attempts = 0
        holders.clear()

        // Items below the pair count place frames, the rest place shapes
        var item = 0
        do {
            if (++attempts > maxAttempts) {
                Gdx.app.log(LOG,
                    "generation FAILED, using saved, time ${System.currentTimeMillis()-start}")

                return locateSpritesSaved(
                    generatedPairs, generatedSprites, holders, level, backName, previous
                )
            }

            // A holder is made here for every pair, frameless or not, so the shape steps can fill
            // it. A sprite missing from generatedSprites is skipped but still counts as placed.
            if (item < generatedPairs.size) {
                val pair = generatedPairs[item]
                holders[pair.id] = PairHolder(pair)

                if (!pair.noFrame) {
                    val frameSprite = generatedSprites[pair.id]?.first
                    if (frameSprite != null) {
                        if (!canFindPosition(
                                frameSprite, Screen.frameBounds,
                                1.15f, holders, bestPoints)
                        ) {
                            // Later positions are checked against earlier ones through holders, so
                            // one failure discards them all and restarts from the first frame.
                            holders.clear()
                            item = 0
                            continue
                        }
                        holders[pair.id]?.frameSprite = frameSprite
                        generatedSprites[pair.id]?.fourth?.let {
                            holders[pair.id]?.maskSprite = it
                        }
                    }
                }
            } else {
                // With 3 pairs, item 4 places the shape of pair 1.
                val pair = generatedPairs[item-generatedPairs.size]
                val shapeSprite = generatedSprites[pair.id]?.second
                if (shapeSprite != null) {
                    if (!canFindPosition(shapeSprite, Screen.shapeBounds, 1.15f,
                            holders, bestPoints)) {
                        holders.clear()
                        item = 0
                        continue
                    }
                    holders[pair.id]?.shapeSprite = shapeSprite
                    holders[pair.id]?.position?.set(shapeSprite.x, shapeSprite.y)
                    holders[pair.id]?.shadow = generatedSprites[pair.id]?.third
                }
            }

            item++
        } while (item < generatedPairs.size*2)

        generatedSprites.clear()
        generatedPairs.clear()

        Gdx.app.log(LOG, "generation SUCCESS, time ${System.currentTimeMillis()-start}, attempts $attempts")

        // Records the finished layout, built from holders, with StorageUtils.
        StorageUtils.saveStage(StagesHandler.getStage(holders))
        return true
    }
}
