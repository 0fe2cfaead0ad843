/*
 * Shows a menu of five icons over a background, laid out from a 1920-wide design grid that differs
 * for square and long screens, and opens a section when an icon is tapped. show() loads assets,
 * sets the camera to screen pixels, sends gestures to this class and builds the sprites. render()
 * draws the background, each icon's outer and inner sprite, and a mask over icons above 1 for
 * non-premium users. tap() finds the tapped icon and either asks for premium or animates it before
 * switching screens, with the end flag blocking further taps meanwhile.
 */
package com.zalvatra.shapes.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.ScreenUtils
import com.zalvatra.shapes.ShapesGame
import com.zalvatra.shapes.assets.MainAssets
import com.zalvatra.shapes.assets.MainAssetsBack
import com.zalvatra.shapes.tween.SpriteAccessor
import com.zalvatra.shapes.utils.KtxGestureDetector

import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Quad

import kotlin.math.max
import kotlin.math.min

class MenuScreen(private val game: ShapesGame) : KtxGestureDetector(), Screen, Disposable {

    /**
     * Reused by tap for each touch, so no vectors are allocated per gesture.
     */
    private val touch = Vector3()
    private val point = Vector2()
    private val camera = OrthographicCamera()

    /**
     * Set while a tap is handled; cleared on the premium path or in the tween callback.
     */
    private var end = false
    /**
     * Design-space centres keyed by icon index 1..5, for a 1920x1080 layout.
     */
    private val coordinatesLong = mapOf(
        1 to Vector2(400f, 780f),
        2 to Vector2(980f, 780f),
        3 to Vector2(1555f, 780f),
        4 to Vector2(676f, 270f),
        5 to Vector2(1250f, 270f)
    )
    /**
     * Same icons for square screens, where the design height is 1440.
     */
    private val coordinatesSquare = mapOf(
        1 to Vector2(364f, 976f),
        2 to Vector2(975f, 976f),
        3 to Vector2(1575f, 976f),
        4 to Vector2(654f, 415f),
        5 to Vector2(1270f, 415f)
    )
    /**
     * Index to (outer icon, inner shape); the outer one is used for hit tests and mask placement,
     * the inner one is animated.
     */
    private val sprites = mutableMapOf<Int, Pair<Sprite, Sprite>>()
    private var mask: Sprite? = null
    /**
     * Assigned in show() before createSprites resizes it; render before show would throw.
     */
    private lateinit var back: Sprite

    override fun show() {
        Gdx.app.log("MenuScreen", "show()")
        MainAssetsBack.background.load()
        back = Sprite(MainAssetsBack.background())
        val screen = com.zalvatra.shapes.holder.Screen
        // Y points up in screen pixels, so unprojected taps compare directly with sprite
        // positions.
        camera.setToOrtho(false, screen.widthPx.toFloat(), screen.heightPx.toFloat())
        camera.update()
        Gdx.input.inputProcessor = GestureDetector(this)
        game.playMusic()
        if (screen.isSquare) createSprites(coordinatesSquare)
        else createSprites(coordinatesLong)
    }

    override fun hide() {
        Gdx.app.log("MenuScreen", "show()")
    }

    private fun createSprites(pos: Map<Int, Vector2>) {
        val screen = com.zalvatra.shapes.holder.Screen
        val height = if (screen.isSquare) 1440f else 1080f
        // The 1920-wide layout is fitted to the screen at 90%, then centred. Example: on
        // 1920x1080, scale = 0.9, translateX = 96, translateY = 54, so icon 1 at (400, 780) is
        // centred at (456, 756).
        val scale = min(screen.widthPx / 1920f, screen.heightPx / height) * 0.9f
        val translateX = (screen.widthPx - 1920 * scale) / 2f
        val translateY = (screen.heightPx - height * scale) / 2f
        for ((index, position) in pos) {
            // Each index in pos needs matching icon and inside asset names.
            MainAssets.valueOf("icon$index").load()
            MainAssets.valueOf("inside$index").load()
            sprites[index] = Sprite(MainAssets.valueOf("icon$index")()) to Sprite(MainAssets.valueOf("inside$index")())
            // A Sprite's origin defaults to its centre, so scaling keeps the centre set below.
            sprites[index]?.first?.setScale(scale)
            sprites[index]?.first?.setCenter(translateX + position.x * scale, translateY + position.y * scale)
            sprites[index]?.second?.setScale(scale)
            sprites[index]?.second?.setCenter(translateX + position.x * scale, translateY + position.y * scale)
        }

        MainAssets.icon_mask.load()
        mask = Sprite(MainAssets.icon_mask())
        // Only scaled here; render moves it onto each locked icon.
        mask?.setScale(scale)

        // the background covers the whole screen
        val scaleBack = max(screen.widthPx / 1920f, screen.heightPx / 1440f)
        // Unlike the icons, the background is resized, so its origin must be recentred before
        // placing it.
        back.setSize(back.width * scaleBack, back.height * scaleBack)
        back.setOriginCenter()
        back.setCenter(screen.widthPx / 2f, screen.heightPx / 2f)
    }

    override fun render(delta: Float) {
        ScreenUtils.clear(1f, 1f, 1f, 1f, true)

        camera.update()

        game.batch.run {
            begin()
            back.draw(game.batch)
            sprites.forEach { (index, sprite) ->
                sprite.first.draw(game.batch)
                sprite.second.draw(game.batch)
                // A null bridge gives null, not false, so without a bridge no mask is drawn.
                if (game.bridge?.isPremium == false && index > 1) {
                    mask?.setPosition(sprite.first.x, sprite.first.y)
                    mask?.draw(game.batch)
                }
            }
            end()
        }
        Gdx.input.isKeyPressed(Input.Keys.BACK)
    }

    override fun tap(x: Float, y: Float, count: Int, button: Int): Boolean {
        touch.set(x, y, 0f)
        // Converts the top-left touch origin into camera coordinates.
        camera.unproject(touch)
        point.set(touch.x, touch.y)
        for ((index, sprite) in sprites) {
            // boundingRectangle includes the scale, so it matches the drawn area.
            if (sprite.first.boundingRectangle.contains(point)) {
                if (!end) {
                    end = true
                    Gdx.app.log("CLICKED", true.toString())
                    // Locked icons start the purchase flow and unlock the menu at once instead of
                    // animating.
                    if (index > 1 && game.bridge?.isPremium == false) {
                        game.bridge?.onBuyPremium()
                        end = false
                        return true
                    }
                    // shrink the inner shape and bring it back, then open the chosen section
                    val tween = Tween.to(sprite.second, SpriteAccessor.SCALE_XY, 0.15f)
                    tween.targetRelative(0.1f, 0.1f)
                    // Plays the 0.15 s tween once more in reverse with no delay, about 0.3 s in
                    // total.
                    tween.repeatYoyo(1, 0f)
                    tween.setCallback { type, _ ->
                        end = false
                        // 8: the tween has completed
                        if (type == TweenCallback.COMPLETE) {
                            // Stops every tween in the game's manager before leaving this screen.
                            game.tween.killAll()
                            // Defers the screen change to the next frame, outside the tween
                            // update.
                            Gdx.app.postRunnable {
                                // Index 4 opens the picture screen, 5 the physics screen, and 1 to
                                // 3 the study screen with that index.
                                if (index == 4) {
                                    game.changeScreenToPicture(null)
                                } else if (index == 5) {
                                    game.changeScreenToPhysics()
                                } else {
                                    game.changeScreenToStudy(index)
                                }
                            }
                        }
                    }
                    tween.ease(Quad.INOUT)
                    tween.start(game.tween)
                }
                // Only the first hit icon in insertion order is handled.
                break
            }
        }
        // The tap is reported as handled even when no icon was hit.
        return true
    }

    override fun dispose() {}

    override fun pause() {}

    override fun resize(width: Int, height: Int) {}

    override fun resume() {}
}
