/*
 * Turns touch input into bug-tracing moves for a TracingScene. Each handler unprojects the pointer
 * through the scene's camera into world coordinates and writes into shared scene fields
 * (touchPosition, drag, bugTouch, pressedTime, waitingTime). touchDown records whether the press
 * began on the bug. touchDragged compares the drag direction with the current path's tangent and,
 * when they agree, tweens scene.current.x forward, finishing the path once it passes 0.85. touchUp
 * dispatches home and next button clicks, then picks the follow-up animation from how long the
 * press lasted; every handler returns at once while isNoTouch is set.
 */
package com.zalvatra.numbers.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.CatmullRomSpline
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array
import com.zalvatra.games.animation.Interact
import com.zalvatra.numbers.tween.Vector2Accessor

import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback

class TracingSceneInputProcessor(private val scene: TracingScene) : InputAdapter() {
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        if (scene.isNoTouch) return true

        scene.pressedTime = 0f
        // Puts waitingTime far below the zero that touchUp resets it to, for the length of the
        // press.
        scene.waitingTime = -8000f

        // Reads the live pointer from Gdx.input rather than screenX/screenY, with z set to 0
        // before unprojecting.
        scene.touchPosition[Gdx.input.x.toFloat(), Gdx.input.y.toFloat()] = 0f
        scene.camera.unproject(scene.touchPosition)
        scene.drag[scene.touchPosition.x] = scene.touchPosition.y

        // With no bug sprite the event is consumed and bugTouch keeps its previous value.
        val bug = scene.bug ?: return true
        // touchDragged only moves the bug along the path while this is set.
        scene.bugTouch = bug.boundingRectangle.contains(scene.drag)

        if (scene.bugTouch) scene.touchSnd?.play(1f)

        return super.touchDown(screenX, screenY, pointer, button)
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        if (scene.isNoTouch) return true

        scene.pressedTime = 0f

        // The finger position must be updated before touchPosition is overwritten with the bug's
        // centre, since the distance check compares the two.
        updateDragPosition()

        val bug = scene.bug ?: return true
        updateTouchPosition(bug)

        // Drags within grassScale * 12 of the bug's centre are ignored; with grassScale 1, that is
        // 12 world units.
        if (isDragTooClose()) return true // Skip further processing if drag is too short

        // Also returns true when the scene has no paths, so updateBugTouch is skipped in that
        // case.
        if (handlePathFollowing(bug)) return true

        // Lets a drag that began off the bug pick it up once the finger enters its bounds.
        updateBugTouch(bug)

        return true
    }

    private fun updateDragPosition() {
        scene.dragPosition.set(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f)
        scene.camera.unproject(scene.dragPosition)
        scene.drag.set(scene.dragPosition.x, scene.dragPosition.y)
    }

    private fun updateTouchPosition(bug: Sprite) {
        scene.touchPosition.set(bug.x + bug.width / 2, bug.y + bug.height / 2, 0f)
    }

    private fun isDragTooClose(): Boolean =
        Vector2.dst(scene.touchPosition.x, scene.touchPosition.y, scene.dragPosition.x, scene.dragPosition.y) < scene.grassScale * 12

    private fun handlePathFollowing(bug: Sprite): Boolean {
        val paths = scene.paths ?: return true
        // Tangent of the current spline at parameter current.x, written into the reused temp
        // vector.
        scene.temp = paths[scene.currentPath].derivativeAt(scene.temp, scene.current.x)
        val angle = scene.bearing(
            scene.touchPosition.x.toDouble(),
            scene.touchPosition.y.toDouble(),
            scene.drag.x.toDouble(),
            scene.drag.y.toDouble()
        )
        val angleDiff = Math.abs(scene.temp.angleDeg() - angle)

        // Counts as aligned within 89 degrees either way. Values above 271 catch the wrap past
        // 0/360: a tangent of 350 and a bearing of 10 differ by 340.
        if ((angleDiff < 89 || angleDiff > 271) && scene.bugTouch) {
            if (processBugMovement(paths)) return true
        } else if (!bug.boundingRectangle.contains(scene.drag) && scene.bugTouch) {
            // Dragging against the path while holding the bug, with the finger outside its bounds,
            // plays NO.
            scene.changeAnimation(Interact.NO)
        }

        return false
    }

    private fun processBugMovement(paths: Array<CatmullRomSpline<Vector2>>): Boolean {
        // Samples the spline one lineStep behind current.x and maps it to world space, scaling
        // from startX and flipping y against startY + WORLD_HEIGHT.
        scene.temp = paths[scene.currentPath].valueAt(scene.temp, (scene.current.x - scene.lineStep))
        scene.temp[scene.startX + scene.temp.x * scene.scaleXY] =
            scene.startY + scene.WORLD_HEIGHT - scene.temp.y * scene.scaleXY

        val distance = Vector2.dst(scene.drag.x, scene.drag.y, scene.temp.x, scene.temp.y)
        val endPos = scene.moveTo(scene.drag, scene.current.x, distance)

        // Duration shrinks as the finger gets farther away: a distance of 50 gives 0.1 s, 10 gives
        // 0.5 s.
        Tween.to(scene.current, Vector2Accessor.POSITION_X, 100 / distance * 0.05f).apply {
            target(endPos)
            // Moves the bug up to the target if it ended short of it
            setCallback(TweenCallback { type, _ ->
                if (type == TweenCallback.COMPLETE && scene.current.x < endPos) {
                    scene.current[endPos] = scene.current.y
                }
            })
            start(scene.game.tween)
        }

        // Reads current.x as it stands before this tween has advanced it.
        if (scene.current.x > 0.85f) {
            handlePathCompletion(paths)
            return true
        }

        return false
    }

    private fun handlePathCompletion(paths: Array<CatmullRomSpline<Vector2>>) {
        scene.eraseEndOfCurrent()
        scene.showingAnimation = true

        // Paths before the last play OUT; the last one calls pathCompleted. showingAnimation is
        // set in both cases.
        if (scene.currentPath != paths.size - 1) {
            scene.changeAnimation(Interact.OUT)
        } else {
            scene.pathCompleted()
        }
    }

    private fun updateBugTouch(bug: Sprite) {
        if (!scene.bugTouch) scene.bugTouch = bug.boundingRectangle.contains(scene.drag)
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        if (scene.isNoTouch) return true

        scene.waitingTime = 0f

        scene.touchPosition[Gdx.input.x.toFloat(), Gdx.input.y.toFloat()] = 0f
        scene.camera.unproject(scene.touchPosition)

        val homeBtn = scene.homeBtn
        val nextBtn = scene.nextBtn

        // Button hits are checked at the release point and do not stop the animation choice below.
        when {
            homeBtn != null && homeBtn.boundingRectangle.contains(
                scene.touchPosition.x,
                scene.touchPosition.y
            ) -> scene.homeClick()

            nextBtn != null && nextBtn.boundingRectangle.contains(
                scene.touchPosition.x,
                scene.touchPosition.y
            ) -> scene.nextClick()
        }

        when {
            // pressedTime is zeroed on every down and drag, so below 0.3 counts as a tap: JUMP on
            // the bug, ATTENTION elsewhere, unless NO is playing.
            scene.pressedTime < 0.3f && scene.animator.interact !== Interact.NO -> {
                scene.changeAnimation(if (scene.bugTouch) Interact.JUMP else Interact.ATTENTION)
                return true
            }

            // Otherwise a YES or PRESSURE animation settles to IDLE on the bug or ATTENTION off
            // it.
            scene.animator.interact == Interact.YES || scene.animator.interact == Interact.PRESSURE -> {
                scene.changeAnimation(if (scene.bugTouch) Interact.IDLE else Interact.ATTENTION)
            }
        }

        return super.touchUp(screenX, screenY, pointer, button)
    }
}
