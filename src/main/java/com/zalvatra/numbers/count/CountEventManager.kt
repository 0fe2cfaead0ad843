/*
 * Drives the counting animation toward a target number. Each addToQueue call flies an object along
 * a path while its numeral scales in, then queues that count value. The queue head is voiced and
 * pulsed while the previous numeral shrinks away. Arrivals during a pulse wait until the pulse
 * callback dequeues the head and calls next. Reaching the target fires endCallback; a target of
 * one plays sound 1 with no numeral.
 */
package com.zalvatra.numbers.count

import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.g2d.Sprite
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.numbers.tween.CountObjectPathAnimationHolder
import com.zalvatra.numbers.tween.SpriteAccessor

import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween

import aurelienribon.tweenengine.equations.Quad

class CountEventManager(val game: NumbersGame, val number: Int, private val endCallback: () -> Unit) {

    /** Track number that is currently played */
    private var current = 0
    /** Map of key-> track number, value-> sound */
    private val numberSounds = mutableMapOf<Int, Sound?>()

    /**
     * Numeral sprites keyed by count value; the shrink tween's callback removes each entry once it
     * has collapsed.
     */
    var images = mutableMapOf<Int, Sprite>()
    private var queue = mutableListOf<Int>()

    init {
        preloadSounds()
    }

    fun addToQueue(current: Int, objImage: Sprite, numberImage: Sprite, remove: () -> Unit) {
        if (number == 1) {
            CountObjectPathAnimationHolder().createSequence(objImage).setCallback { _, _ ->
                remove()
                animateOne()
            }.start(game.tween)
            return
        }

        images[current] = numberImage

        // object path and number scale-in run in parallel
        Timeline.createSequence()
            .beginParallel()
            .push(CountObjectPathAnimationHolder().createSequence(objImage).setCallback { _, _ ->
                remove()
            })
            .push(
                Tween.to(numberImage, SpriteAccessor.SCALE_XY, 0.6f).target(1f, 1f)
                    .ease(Quad.OUT)
            ).setCallback { _, _ ->
                queue.add(current)
                next()
            }.end()
            .start(game.tween)
    }

    private fun animateOne() {
        numberSounds[1]?.play()
        endCallback()
    }

    private fun next() {
        if (queue.isEmpty()) {
            return
        }

        playNextTrack()
    }

    private fun playNextTrack() {
        val track = queue[0]
        // Head already playing: later arrivals wait here, since magnifyNumberImage removes it and
        // calls next when its pulse ends.
        if (current == track) {
            return
        }

        current = track

        numberSounds[track]?.play()

        // For track 3 this shrinks numeral 2; with only one image present nothing is removed.
        if (images.size > 1) {
            removeNumberImage(track - 1)
        }
        magnifyNumberImage(track)
    }

    private fun magnifyNumberImage(number: Int) {
        val current = images[number]

        // Pause, grow by 0.35 and back, pause: about 0.63 + 0.4 + 0.4 + 0.63 = 2.06 s per numeral
        // before the queue advances.
        Timeline.createSequence()
            .beginSequence()
            .pushPause(0.63f)
            .push(Tween.to(current, SpriteAccessor.SCALE_XY, 0.4f).targetRelative(0.35f, 0.35f)
                .repeatYoyo(1, 0f)
                .ease(Quad.INOUT)
            ).pushPause(0.63f)
            .setCallback { _, _ ->
                queue.remove(number)
                if (number == this.number) {
                    removeNumberImage(number)
                    endCallback()
                } else {
                    next()
                }
            }.start(game.tween)
    }

    private fun removeNumberImage(number: Int) {
        // Count 0 has no numeral, so there is nothing to shrink.
        if (number == 0) {
            return
        }
        Tween.to(images[number], SpriteAccessor.SCALE_XY, 0.33f).target(0.001f, 0.001f)
            .ease(Quad.INOUT).setCallback { _, _ ->
                images.remove(number)
            }.start(game.tween)
    }

    private fun preloadSounds() {
        // For number 3 this loads count_scene/3/3_1.mp3 through 3_3.mp3, keyed 1 to 3.
        for (i in 1..number) {
            numberSounds[i] = game.assets.getSound("count_scene/${number.toString()}/${number.toString()}_${i}.mp3")
        }
    }
}
