package com.zalvatra.shapes.generate

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.graphics.g2d.Sprite
import com.zalvatra.shapes.assets.ShapeColor
import com.zalvatra.shapes.level.Level
import com.zalvatra.shapes.level.Levels
import com.zalvatra.shapes.struct.Quadro
import com.zalvatra.shapes.struct.Role
import com.zalvatra.shapes.struct.Shape
import com.zalvatra.shapes.struct.Type
import com.zalvatra.shapes.utils.PositionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

/** The rules by which study levels are made. */
class LevelFactoryTest {

    @Test
    fun eachLevelGivesItsShapesFramesColoursAndRotations() {
        for (level in Level.values()) repeat(20) {
            val pairs = LevelFactory.levelToPairs(level, "pink_one", listOf())
            val shapes = pairs.map { it.shape }
            assertEquals(level.name, level.shapes, pairs.size)
            assertEquals(level.name, minOf(level.shapeTypes, level.shapes), shapes.map { it.type }.distinct().size)
            assertEquals(level.name, level.sizes, shapes.map { it.size }.distinct().size)
            assertTrue(level.name, shapes.none { it.paint.pattern == ShapeColor.white || it.paint.pattern.name == "pink" })
            assertEquals(level.name, minOf(level.shapes, 6), shapes.map { it.paint.pattern }.distinct().size)
            assertEquals(level.name, level.rotated, shapes.count { abs(it.rotation) in 25f..75f })
            assertEquals(level.name, level.shapes - level.rotated, shapes.count { it.rotation == 0f })
            assertEquals(level.name, maxOf(0, level.shapes - level.frameColors), pairs.count { it.frame.paint.pattern == ShapeColor.white })
            assertEquals(level.name, maxOf(0, level.shapes - level.frames), pairs.count { it.noFrame })
            assertTrue(pairs.all { it.frame.type == it.shape.type && it.frame.size == it.shape.size })
        }
    }

    @Test
    fun backgroundAndPreviousLevelRuleOutColoursAndTypes() {
        repeat(50) {
            val onYellow = LevelFactory.levelToPairs(Level.THREE_SHAPES, "yellow_two", listOf())
            assertTrue(onYellow.none { it.shape.paint.pattern in listOf(ShapeColor.yellow, ShapeColor.orange) })
            val previous = Shape(Type.Star, com.zalvatra.shapes.struct.Paint(ShapeColor.red), role = Role.SHAPE)
            val next = LevelFactory.levelToPairs(Level.ONE_SHAPE, "blue_one", listOf(previous))
            assertTrue(next.none { it.shape.type == Type.Star || it.shape.paint.pattern in listOf(ShapeColor.red, ShapeColor.blue) })
        }
    }

    @Test
    fun tiersListTenOfEachLevel() {
        assertEquals(List(10) { Level.ONE_SHAPE } + List(10) { Level.ONE_SHAPE_ROTATED }, Levels.free)
        assertEquals(120, Levels.fromFirst.size)
        assertEquals(Levels.third.flatMap { l -> List(10) { l } }, Levels.fromThird)
    }

    @Test
    fun storedLayoutIsAcceptedOnlyWhenInsideTheScreenAndApart() {
        Gdx.graphics = object : MockGraphics() {
            override fun getWidth() = 960
            override fun getHeight() = 540
        }
        fun sprite(x: Float, y: Float) = Sprite().apply { setBounds(x, y, 100f, 100f) }
        val apart = mutableMapOf(1 to Quadro(sprite(100f, 100f), sprite(600f, 300f), Sprite(), Sprite()))
        assertFalse(PositionUtils.hasInterceptions(apart))
        apart[2] = Quadro(sprite(150f, 150f), sprite(300f, 300f), Sprite(), Sprite())
        assertTrue(PositionUtils.hasInterceptions(apart))
        assertTrue(PositionUtils.hasInterceptions(mutableMapOf(1 to Quadro(sprite(-50f, 100f), sprite(600f, 300f), Sprite(), Sprite()))))
    }
}
