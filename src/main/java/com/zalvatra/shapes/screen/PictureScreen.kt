/*
 * The screen works with one picture at a time from the list in pictures. On touchDown it selects
 * the topmost unfinished shape under the finger. pan tweens that shape toward the finger, and
 * panStop snaps it into its frame or sends it back. busy blocks input while a snap, the closing
 * animation or the slide to the next picture runs. When every pair is done, playAnimation runs and
 * then advancePicture. advancePicture builds the next picture one screen to the right and slides
 * both pictures left. swapToNextLevel then disposes the old textures. hide stops all tweens and
 * disposes both pictures.
 */
package com.zalvatra.shapes.screen

import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Cubic
import aurelienribon.tweenengine.equations.Quad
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
import com.zalvatra.shapes.assets.ActionSnd
import com.zalvatra.shapes.assets.Background
import com.zalvatra.shapes.picture.Level
import com.zalvatra.shapes.picture.PictureGenerator
import com.zalvatra.shapes.tween.SpriteAccessor
import com.zalvatra.shapes.utils.KtxGestureDetector
import com.zalvatra.shapes.utils.PositionUtils
import com.zalvatra.shapes.utils.World
import com.zalvatra.shapes.holder.Screen as Layout

/**
 * Picture assembly: the child drags each shape of a picture into its frame. Close enough, it snaps
 * in; else it goes back. When every shape is in, the picture's keyframe animation plays and the
 * next picture of game.pictures (all pictures in order when null) slides in.
 */
class PictureScreen(private val game: ShapesGame) : KtxGestureDetector(), Screen, Disposable {
    /**
     * Set to the layout's pixel size in show, so unprojected touches and sprites share layout
     * coordinates.
     */
    private val camera = OrthographicCamera()
    /**
     * One vector reused for every touch conversion.
     */
    private val touch = Vector3()
    private var pictures = listOf<Pictures>()
    /**
     * Index into pictures; advancePicture wraps it to 0 after the last.
     */
    private var current = 0
    internal var level: Level? = null
    private var background: Sprite? = null
    /**
     * nextLevel and nextBackground are non-null only while the next picture slides in.
     */
    private var nextLevel: Level? = null
    private var nextBackground: Sprite? = null
    /**
     * The shape being dragged; drawPicture draws it last so it lies on top.
     */
    private var selected: Level.Pair? = null
    /**
     * While true, touchDown, pan and panStop do nothing.
     */
    private var busy = false

    override fun show() {
        camera.setToOrtho(false, Layout.widthPx, Layout.heightPx)
        camera.update()
        // Gestures go to this class's overrides of KtxGestureDetector.
        Gdx.input.inputProcessor = GestureDetector(this)
        listOf(ActionSnd.Match, ActionSnd.Missing, ActionSnd.switch_3).forEach { it.load() }
        pictures = game.pictures ?: Pictures.values().toList()
        current = 0
        busy = false
        level = PictureGenerator.createLevel(pictures[current].name)
        // The first picture is built here; later ones come from advancePicture.
        background = backgroundOf(level!!)
        game.playMusic()
    }

    private fun backgroundOf(level: Level): Sprite {
        val sprite = Sprite(Background.valueOf(level.background).load())
        // Scaled so the width equals the layout width and the aspect ratio stays. For example, a
        // 2160x1440 texture on a layout 1080 wide gives scale 2 and a size of 1080x720.
        val scale = sprite.width / Layout.widthPx
        sprite.setSize(sprite.width / scale, sprite.height / scale)
        return sprite
    }

    private fun drawPicture(level: Level) {
        // Frames and masks are drawn only for unfinished pairs; a finished pair shows just its
        // shape.
        for (p in level.pairs) if (!p.done) {
            if (p.showMask()) p.maskSprite.draw(game.batch)
            p.frameSprite.draw(game.batch)
        }
        // Two passes, so the selected shape is drawn over all others.
        for (p in level.pairs) if (p !== selected) drawShape(p)
        selected?.let { drawShape(it) }
    }

    private fun drawShape(pair: Level.Pair) {
        val shape = pair.shapeSprite
        // The shadow is placed from the shape on every draw, so it follows every tween without
        // being tweened itself.
        pair.shadowSprite.setOriginCenter()
        pair.shadowSprite.setCenter(shape.x + shape.originX, shape.y + shape.originY)
        pair.shadowSprite.rotation = shape.rotation
        pair.shadowSprite.setAlpha(shape.color.a)
        pair.shadowSprite.draw(game.batch)
        shape.draw(game.batch)
    }

    override fun render(delta: Float) {
        ScreenUtils.clear(0.3f, 0.3f, 0.5f, 1f, true)
        camera.update()
        game.batch.projectionMatrix = camera.combined
        game.batch.begin()
        background?.draw(game.batch)
        level?.let { drawPicture(it) }
        // The next picture is drawn after the current one, so it covers it while sliding in.
        nextBackground?.draw(game.batch)
        nextLevel?.let { drawPicture(it) }
        game.batch.end()
        // The back key is polled once per frame.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) game.changeScreenToMenu()
    }

    override fun touchDown(x: Float, y: Float, pointer: Int, button: Int): Boolean {
        if (busy) return true
        touch.set(x, y, 0f)
        camera.unproject(touch)
        // lastOrNull picks the shape drawn later, which is the one on top. A touch on empty space
        // clears the selection.
        selected = level?.pairs?.lastOrNull { !it.done && it.shapeSprite.boundingRectangle.contains(touch.x, touch.y) }
        return true
    }

    override fun pan(x: Float, y: Float, deltaX: Float, deltaY: Float): Boolean {
        // Without a selection, or while busy, the drag is consumed and nothing moves.
        val pair = selected?.takeIf { !busy } ?: return true
        touch.set(x, y, 0f)
        camera.unproject(touch)
        // A short tween moves the shape toward the finger instead of jumping there.
        Tween.to(pair.shapeSprite, SpriteAccessor.CENTER_XY, 0.05f).target(touch.x, touch.y).ease(Quad.OUT).start(game.tween)
        return true
    }

    /**
     * A shape whose centre is within 35% of the frame's width from the frame's centre snaps in;
     * another goes back to where it lay.
     */
    override fun panStop(x: Float, y: Float, pointer: Int, button: Int): Boolean {
        val pair = selected?.takeIf { !busy } ?: return true
        // Set before the tween, so no touch interferes until the callback clears it.
        busy = true
        val shape = pair.shapeSprite
        val frame = pair.frameSprite
        // For example, a frame 200 wide snaps shapes whose centre lies within 70 px of the frame's
        // centre.
        val close = Vector2.dst(shape.x + shape.originX, shape.y + shape.originY, pair.frame.centerX, pair.frame.centerY) < frame.width * 0.35f
        val to = if (close) pair.frame else pair.shape
        (if (close) ActionSnd.Match else ActionSnd.Missing)()?.play(World.volume)
        // Drag tweens still running on the shape are stopped so they do not work against this one.
        game.tween.killTarget(shape)
        Tween.to(shape, SpriteAccessor.CENTER_XY_ROTATION, 0.25f)
            .target(to.centerX, to.centerY, PositionUtils.nearestWayAngle(shape.rotation, to.rotation))
            .ease(Quad.OUT)
            .setCallback { _, _ -> if (close) markPairDone(pair) else clearSelection() }
            .start(game.tween)
        return true
    }

    private fun clearSelection() {
        selected = null
        // Ends the drag and lets input through again.
        busy = false
    }

    private fun markPairDone(pair: Level.Pair) {
        pair.done = true
        clearSelection()
        // playAnimation sets busy again at once, so input stays blocked until the slide ends.
        if (level?.pairs?.all { it.done } == true) playAnimation()
    }

    /**
     * Plays each shape's keyframes (one keyframe index every KEYFRAME_TIME seconds, offsets from its
     * frame), then moves on to the next picture.
     */
    private fun playAnimation() {
        busy = true
        val timeline = Timeline.createParallel()
        level?.pairs?.forEach { pair ->
            if (pair.animations.isEmpty()) return@forEach
            val sequence = Timeline.createSequence()
            // Each keyframe's duration is the gap to the previous index times KEYFRAME_TIME. For
            // example, indices 0, 3 and 5 give 0, 0.3 and 0.2 seconds.
            var last = 0
            // Sorted so indices ascend and no duration is negative.
            pair.animations.toSortedMap().forEach { (index, a) ->
                val time = (index - last) * KEYFRAME_TIME
                last = index
                // Position, rotation and alpha tween alongside scale within each keyframe.
                sequence.beginParallel()
                    .push(Tween.to(pair.shapeSprite, SpriteAccessor.CENTER_XY_ROTATION_ALPHA, time)
                        .target(pair.frame.centerX + a.x, pair.frame.centerY + a.y, pair.frame.rotation + a.rotation, a.alpha))
                    .push(Tween.to(pair.shapeSprite, SpriteAccessor.SCALE_XY, time).target(a.scaleX, a.scaleY))
                    .end()
            }
            // All pairs animate at once.
            timeline.push(sequence)
        }
        // Half a second after the longest sequence ends, the next picture comes.
        timeline.pushPause(0.5f).setCallback { _, _ -> advancePicture() }.start(game.tween)
    }

    /**
     * The next picture is built one screen width to the right and slides in with its background.
     */
    private fun advancePicture() {
        // After the last picture the first comes again.
        current = (current + 1) % pictures.size
        val next = PictureGenerator.createLevel(pictures[current].name)
        val nextBack = backgroundOf(next)
        nextBack.x = Layout.widthPx
        // Shadows are not shifted, because drawShape places them from their shapes.
        val pieces = next.pairs.flatMap { listOf(it.frameSprite, it.maskSprite, it.shapeSprite) }
        pieces.forEach { it.x += Layout.widthPx }
        nextLevel = next
        nextBackground = nextBack
        ActionSnd.switch_3()?.play(World.volume)
        val timeline = Timeline.createParallel()
        // Only the current shapes move. Its frames and masks are no longer drawn, since all its
        // pairs are done.
        val shown = listOfNotNull(background, nextBack) + (level?.pairs?.map { it.shapeSprite } ?: listOf())
        (shown + pieces).forEach {
            // Everything moves one screen width left over 1.1 seconds: the current picture leaves
            // and the next one lands where a fresh picture would lie.
            timeline.push(Tween.to(it, SpriteAccessor.POSITION_X, 1.1f).targetRelative(-Layout.widthPx).ease(Cubic.INOUT))
        }
        // Only the COMPLETE callback swaps pictures.
        timeline.setCallback { type, _ -> if (type == TweenCallback.COMPLETE) swapToNextLevel() }.start(game.tween)
    }

    private fun swapToNextLevel() {
        // The old picture's textures are freed only after it has slid away.
        dispose(level, background)
        level = nextLevel
        background = nextBackground
        nextLevel = null
        nextBackground = null
        // Input is open again for the new picture.
        busy = false
    }

    private fun dispose(level: Level?, background: Sprite?) {
        background?.texture?.dispose()
        level?.pairs?.forEach { p ->
            listOf(p.frameSprite, p.shapeSprite, p.shadowSprite, p.maskSprite).forEach { it.texture?.dispose() }
        }
    }

    override fun hide() {
        // Tweens are stopped first, so no callback runs on a disposed picture.
        game.tween.killAll()
        dispose(level, background)
        dispose(nextLevel, nextBackground)
        level = null
        background = null
        nextLevel = null
        nextBackground = null
        selected = null
    }

    override fun resize(width: Int, height: Int) {}

    override fun pause() {}

    override fun resume() {}

    override fun dispose() {}

    companion object {
        /**
         * Seconds per keyframe index.
         */
        private const val KEYFRAME_TIME = 0.1f
    }
}
