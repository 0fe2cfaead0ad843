/*
 * Builds a Level from a per-level JSON layout and image assets. createLevel reads the JSON for the
 * current screen height class and turns each entry into a Pair with frame and shape locations. It
 * then maps those locations from the 1920-wide layout space into screen pixels. For each pair it
 * loads sprites and animation keyframes in a fixed order: frame, shape, the motion XML, shadow,
 * then mask, placing each sprite from an already converted location. Any error while reading the
 * motion XML is only printed, so a pair can end up with no keyframes.
 */
package com.zalvatra.shapes.picture

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue
import com.badlogic.gdx.utils.XmlReader
import com.zalvatra.shapes.holder.Screen
import com.zalvatra.shapes.picture.Level.Animation
import com.zalvatra.shapes.picture.Level.Location
import com.zalvatra.shapes.picture.Level.Pair
import com.zalvatra.shapes.utils.PositionUtils
import com.zalvatra.shapes.utils.World
import java.io.IOException

object PictureGenerator {
    private const val FRAME = "frame"
    private const val SHAPE = "shape"
    private const val SHADOW = "shadow"
    private const val MASK = "mask"
    /**
     * Opacity given to the white mask sprite; it is applied after createSprite, because that call
     * sets a six-digit color with full alpha.
     */
    private const val ALPHA = 0.4f

    /**
     * Reads the pair's motion XML and stores one Animation per Keyframe element under its index in
     * pair.animations. x and y are multiplied by scale, and y and rotation are negated, in line
     * with the y flip applied to sprite positions in createLevel.
     */
    private fun createAnimation(levelName: String, pair: Pair, scale: Float) {
        try {
            val document = XmlReader().parse(
                Gdx.files.internal(
                    World.assetsPath + "picture/" + levelName + "/motion/" + pair.name + "_frame" + pair.id + ".xml"
                )
            )
            for (i in 0..<document.childCount) {
                val keyframe = document.getChild(i)
                if (keyframe.name == "Keyframe") {
                    val index = keyframe.getInt("index", 0)
                    var animation: Animation
                    // Keyframe 0 is absolute: missing attributes fall back to zero position and
                    // rotation, unit scale and full alpha.
                    if (index == 0) {
                        animation = Animation(
                            keyframe.getFloat("x", 0f) * scale,
                            -keyframe.getFloat("y", 0f) * scale,
                            -keyframe.getFloat("rotation", 0f),
                            keyframe.getFloat("scaleX", 1f),
                            keyframe.getFloat("scaleY", 1f),
                            keyframe.getFloat("alpha", 1f)
                        )
                    } else {
                        // Later keyframes inherit each missing attribute from keyframe index - 1;
                        // if that keyframe is absent, the base is an Animation built with this
                        // keyframe's alpha.
                        val prevAnimation = pair.animations.get(index - 1)
                            ?: Animation(alpha = keyframe.getFloat("alpha", 1f))
                        // The fallbacks undo the scaling and negation before they are applied
                        // again, so an inherited value comes through unchanged: previous x 30 with
                        // scale 1.5 gives default 20, which becomes 30 again.
                        animation = Animation(
                            keyframe.getFloat("x", prevAnimation.x / scale) * scale,
                            -keyframe.getFloat("y", -prevAnimation.y / scale) * scale,
                            -keyframe.getFloat("rotation", -prevAnimation.rotation),
                            keyframe.getFloat("scaleX", prevAnimation.scaleX),
                            keyframe.getFloat("scaleY", prevAnimation.scaleY),
                            keyframe.getFloat("alpha", prevAnimation.alpha)
                        )
                    }
                    // A repeated index overwrites the earlier entry, and the index - 1 lookup only
                    // sees keyframes that appear earlier in the file.
                    pair.animations.put(index, animation)
                }
            }
        } catch (exc: IOException) {
            // Any failure, including a missing file, is printed and swallowed, leaving the
            // keyframes stored before it.
            exc.printStackTrace()
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Loads one texture for the pair and places it as a sprite at the given location, sized to the
     * pair's scaled width and height plus border on every side.
     */
    private fun createSprite(
        scale: Float,
        pair: Pair,
        location: Location,
        spriteTag: String,
        levelName: String,
        border: Float,
        color: String
    ) {
        // The mask has no image of its own and reuses the shape texture.
        val fileName = if (spriteTag == MASK) SHAPE else spriteTag
        val texture = Texture(Gdx.files.internal(World.assetsPath + "picture/" + levelName + "/" + pair.name + "/" + fileName + ".png"))
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        val sprite = Sprite(texture)
        // border is added on both sides, so a border of 10 makes the sprite 20 pixels wider and
        // taller than the scaled pair.
        sprite.setSize(
            scale * (pair.width) + 2 * border,
            scale * (pair.height) + 2 * border
        )
        // Centering the origin makes the rotation turn the sprite about its middle, and setCenter
        // then puts that middle on the location.
        sprite.setOriginCenter()
        sprite.rotation = location.rotation
        sprite.setCenter(location.centerX, location.centerY)
        // color is a hex string parsed by libGDX; a six-digit value gives full alpha.
        sprite.color = Color.valueOf(color)
        // Any tag other than frame, mask or shape is stored as the shadow sprite.
        when (spriteTag) {
            FRAME -> pair.frameSprite = sprite
            MASK -> pair.maskSprite = sprite
            SHAPE -> pair.shapeSprite = sprite
            else -> pair.shadowSprite = sprite
        }
    }

    /**
     * Screen sizes are read at call time, so the sprites fit the screen as it is when this runs.
     */
    fun createLevel(name: String): Level {
        // Square screens use the 1440-high layout file and others the 1080-high one; the same
        // height then drives the scaling below.
        val sizeH: Float = if (Screen.isSquare) 1440f else 1080f
        val level = Level()
        val json: JsonValue = JsonReader().parse(Gdx.files.internal(World.assetsPath + "picture/" + name + "/" + name + "_" + sizeH.toInt() + ".json"))

        val valuesDef: MutableList<String> = ArrayList()
        // Every top-level entry except background is a group of pairs, and the section name
        // becomes the pair name, which is also the asset folder and the motion file prefix.
        for (section in json) {
            if (section != null) {
                if (section.name == "background") {
                    level.background = section.asString()
                } else {
                    val sectionName = section.name
                    valuesDef.add(sectionName)
                    for (valueSkit in section) {
                        if (valueSkit != null) {
                            val id = valueSkit["id"].asInt()
                            val width = valueSkit["width"].asFloat()
                            val height = valueSkit["height"].asFloat()
                            val color = valueSkit["color"].asString()
                            val frameCenterX = valueSkit["frame"]["centerX"].asFloat()
                            val frameCenterY = valueSkit["frame"]["centerY"].asFloat()
                            val frameRotation = valueSkit["frame"]["rotation"].asFloat()
                            val shapeCenterX = valueSkit["shape"]["centerX"].asFloat()
                            val shapeCenterY = valueSkit["shape"]["centerY"].asFloat()
                            val shapeRotation = valueSkit["shape"]["rotation"].asFloat()
                            val mask = if (valueSkit["mask"] != null) valueSkit["mask"].asString() else ""
                            // Angles are normalized as read and again after they are mirrored
                            // below.
                            level.pairs.add(
                                Pair(
                                    section.name, id, width, height, color, mask,
                                    Location(
                                        frameCenterX,
                                        frameCenterY,
                                        PositionUtils.normalAbsoluteAngleDegrees(frameRotation)
                                    ),
                                    Location(
                                        shapeCenterX,
                                        shapeCenterY,
                                        PositionUtils.normalAbsoluteAngleDegrees(shapeRotation)
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }

        for (pair: Pair in level.pairs) {
            val layoutWidth = 1920f
            // Fits the 1920 by sizeH layout inside the screen, keeping its aspect ratio, and
            // centers it: a 2400x1080 screen with sizeH 1080 gives scale 1.0, translateX 240 and
            // translateY 0.
            val scale: Float = minOf(Screen.widthPx / layoutWidth, Screen.heightPx / sizeH)
            val translateX: Float = (Screen.widthPx - layoutWidth * scale) / 2
            val translateY: Float = (Screen.heightPx - sizeH * scale) / 2

            pair.frame.centerX = pair.frame.centerX * scale + translateX
            // JSON y grows downward while libGDX y grows upward, so y is measured from the
            // layout's bottom; the flip also reverses the turning direction, hence 360 minus the
            // rotation.
            pair.frame.centerY = (sizeH - pair.frame.centerY) * scale + translateY
            pair.frame.rotation = PositionUtils.normalAbsoluteAngleDegrees(360f - pair.frame.rotation)
            // Each location is converted before its createSprite call, because the sprite copies
            // its center and rotation from it.
            createSprite(scale, pair, pair.frame, FRAME, name, 0f, pair.color)

            pair.shape.centerX = pair.shape.centerX * scale + translateX
            pair.shape.centerY = (sizeH - pair.shape.centerY) * scale + translateY
            pair.shape.rotation = PositionUtils.normalAbsoluteAngleDegrees(360f - pair.shape.rotation)
            createSprite(scale, pair, pair.shape, SHAPE, name, 0f, pair.color)
            // Motion keyframes use the same scale as the sprites.
            createAnimation(name, pair, scale)
            // The shadow sits on the shape location with a border of heightPx / 75 per side, which
            // is 14.4 pixels on a 1080-high screen.
            createSprite(scale, pair, pair.shape, SHADOW, name, Screen.heightPx / 75f, pair.color)
            // The mask covers the frame location at 99 percent of its scale and is tinted white.
            createSprite(0.99f * scale, pair, pair.frame, MASK, name, 0f, "ffffff")
            pair.maskSprite.setAlpha(ALPHA)
        }
        return level
    }

}
