/*
 * Builds frame animations from atlas regions and tracks which step of an Interact each actor
 * (fruit, bug, kid) is in. A region name is the actor's base name plus the suffix from that
 * actor's pair in the current interaction, so the animation returned depends on when it is built.
 * change() swaps the interaction and starts all its pairs. The next* methods advance only one
 * actor's pairs and then fall back to Interact.IDLE once every pair has ended. Callers are
 * expected to rebuild animations after change or next* to pick up the new suffix.
 */
package com.zalvatra.numbers.animation

import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.zalvatra.games.animation.Interact
import com.zalvatra.numbers.utils.Utils

class Animator {

        companion object {
                /**
                 * Seconds per frame: 0.033 is about 30 frames a second, and the kid's 0.027 is
                 * about 37.
                 */
                private const val FRAME_DURATION = 0.033f
                private const val KID_FRAME_DURATION = 0.027f
        }

        /**
         * Assigning this directly skips the start() calls that change() makes.
         */
        var interact = Interact.IDLE

        fun fruit(atlas: TextureAtlas, fruit: String): Animation<TextureAtlas.AtlasRegion> {
                // findRegions returns every region with that name in index order, which becomes
                // the frame sequence.
                return Animation(FRAME_DURATION, atlas.findRegions(fruitName(fruit)))
        }
        fun bug(atlas: TextureAtlas, bug: String): Animation<TextureAtlas.AtlasRegion> {
                return Animation(FRAME_DURATION, atlas.findRegions(bugName(bug)))
        }

        fun kid(atlas: TextureAtlas, bug: String): Animation<TextureAtlas.AtlasRegion> {
                return Animation(KID_FRAME_DURATION, atlas.findRegions(kidName(bug)))
        }

        fun change(interact: Interact) {
                this.interact = interact
                // Every pair is restarted, including when hasEnded passes IDLE back in.
                for (i in this.interact.pairs.indices) this.interact.pairs[i].start()
        }

        fun nextFruit() {
                for (i in interact.pairs.indices) {
                        // Every FRUIT pair advances, not just the first one found.
                        if (interact.pairs[i].actor == Interact.Actor.FRUIT) interact.pairs[i].next()
                }
                hasEnded()
        }

        fun nextBug() {
                for (i in interact.pairs.indices) {
                        if (interact.pairs[i].actor == Interact.Actor.BUG) interact.pairs[i].next()
                }
                hasEnded()
        }

        fun nextKid() {
                for (i in interact.pairs.indices) {
                        if (interact.pairs[i].actor == Interact.Actor.KID) interact.pairs[i].next()
                }
                hasEnded()
        }

        fun hasKid(): Boolean {
                for (i in interact.pairs.indices) {
                        if (interact.pairs[i].actor == Interact.Actor.KID) return true
                }
                return false
        }

        fun hasFruit(): Boolean {
                for (i in interact.pairs.indices) {
                        if (interact.pairs[i].actor == Interact.Actor.FRUIT) return true
                }
                return false
        }

        fun hasBug(): Boolean {
                for (i in interact.pairs.indices) {
                        if (interact.pairs[i].actor == Interact.Actor.BUG) return true
                }
                return false
        }

        private fun fruitName(fruit: String): String {
                return fruit + ending(Interact.Actor.FRUIT)
        }

        private fun bugName(bug: String): String {
                val ending = ending(Interact.Actor.BUG)
                // Bug regions take a folder/name form; for example, base "ant" with suffix "_walk"
                // gives "ant_walk/ant_walk".
                return bug + ending + "/" + bug + ending
        }

        private fun kidName(kid: String): String {
                // The camel-cased word is used for both the folder and the region part.
                val camelCaseKid = Utils.toCamelCaseWord(kid)
                val ending = ending(Interact.Actor.KID)
                return camelCaseKid + ending + "/" + camelCaseKid + ending
        }

        /**
         * Uses the first pair for the actor. An actor missing from the interaction gets End.IDLE,
         * so bug("x") during a fruit-only interaction looks up "x_idle/x_idle".
         */
        private fun ending(actor: Interact.Actor): String {
                for (i in interact.pairs.indices) {
                        if (interact.pairs[i].actor == actor) return interact.pairs[i].ending()
                }
                return End.IDLE
        }

        // returns to idle once every pair of the current interaction has ended
        private fun hasEnded() {
                // An interaction with no pairs counts as ended.
                var ended = true
                for (i in interact.pairs.indices) {
                        if (!interact.pairs[i].ended) ended = false
                }
                if (ended) change(Interact.IDLE)
        }
}
