/*
 * Keeps a shape pair together with the sprites and animations used to draw it. drawFrame advances
 * a private clock that wraps after a random 2–4 seconds and overlays the current frame key over
 * frameSprite. drawMask fits the mask just inside frameSprite. startBounce and stopBounce drive
 * one looping tween on shapeSprite through a TweenManager.
 */
package com.zalvatra.shapes.struct

import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2

import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenManager

import com.zalvatra.shapes.tween.SpriteAccessor

data class PairHolder(
        val pair: ShapePair,
        val position: Vector2 = Vector2(),
        var shapeSprite: Sprite = Sprite(),
        var frameSprite: Sprite = Sprite(),
        var maskSprite: Sprite = Sprite(),
        var eyesAnimation: Animation<TextureRegion>? = null,
        var mouthAnimation: Animation<TextureRegion>? = null,
        var shadow: Sprite? = null) {

    var eyesAnimationNumber: Int = 1
    var frameAnimation: Animation<TextureRegion>? = null

    private var animState = 0f
    /**
     * Random per instance, so each holder wraps its frame clock at its own period.
     */
    private val animTime = MathUtils.random(2f, 4f)
    private var bounceAnimation: Tween? = null

    fun drawFrame(batch: SpriteBatch, delta: Float){
        animState += delta
        if (animState > animTime){
            animState = 0f
        }
        frameAnimation?.let {
            // Once the animation ends, nothing is drawn until animState wraps back to zero.
            if (!it.isAnimationFinished(animState)) {
                // Each call builds a new sprite from the key frame, which must be an AtlasRegion,
                // and copies frameSprite's size, position and rotation.
                val decor = Sprite(it.getKeyFrame(animState) as TextureAtlas.AtlasRegion)
                decor.setSize(frameSprite.width, frameSprite.height)
                decor.setPosition(frameSprite.x, frameSprite.y)
                decor.rotation = frameSprite.rotation
                decor.draw(batch)
            }
        }
    }

    fun drawMask(batch: SpriteBatch){
        maskSprite.texture?.let{
            // The inset is 1.5% of the frame width on every side. For a frame 200 wide it is 3,
            // giving a 194-wide mask.
            val bleed = frameSprite.width * 0.015f
            maskSprite.setSize(frameSprite.width - bleed * 2, frameSprite.height - bleed * 2)
            maskSprite.setPosition(frameSprite.x + bleed, frameSprite.y + bleed)
            maskSprite.rotation = frameSprite.rotation
            maskSprite.draw(batch)
        }
    }

    fun startBounce(tween: TweenManager){
        // A finished pair never starts a bounce.
        if (pair.done){
            return
        }
        // an existing bounce is only resumed
        bounceAnimation?.let {
            it.resume()
            return
        }
        // The duration falls between 0.7 and 0.9 seconds.
        val bounce = Tween.to(shapeSprite, SpriteAccessor.POSITION_XY, MathUtils.random(-0.1f, 0.1f) + 0.8f)
        // Moves down by 7% of the sprite height. The yoyo repeat swings it back.
        bounce.targetRelative(0f, -shapeSprite.height * 0.07f)
        bounce.repeatYoyo(200000, 0f)
        bounce.delay(MathUtils.random(0f, 0.1f))
        bounce.start(tween)
        bounceAnimation = bounce
    }

    /**
     * Pausing keeps the tween, so startBounce resumes it instead of creating another.
     */
    fun stopBounce(){
        bounceAnimation?.pause()
    }
}
