/*
 * Builds frame animations for the kid, fruit and bug actors from a texture atlas. It picks region
 * names by the current Interact's pairs. change sets the interaction and starts each of its pairs;
 * nextKid, nextFruit and nextBug advance only that actor's pairs and switch back to IDLE once
 * every pair has ended. An animation made before a change keeps the old regions, so callers
 * rebuild it after each change.
 */
package com.zalvatra.games.animation

import assets.AssetNames
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.zalvatra.games.utils.Utils

class Animator {

    var interact = Interact.IDLE

    fun kid(atlas: TextureAtlas, bug: String): Animation<TextureAtlas.AtlasRegion> {
        // Kid frames run at 0.027 s each against 0.033 s for fruit and bugs; the name is the
        // camel-cased kid plus suffix, repeated around a slash.
        return Animation(KID_FRAME_DURATION, atlas.findRegions(kidName(bug)))
    }

    fun fruit(atlas: TextureAtlas, fruit: String): Animation<TextureAtlas.AtlasRegion> {
        return Animation(FRAME_DURATION, atlas.findRegions(fruitName(fruit)))
    }

    fun bug(atlas: TextureAtlas, bug: String): Animation<TextureAtlas.AtlasRegion> {
        return Animation(FRAME_DURATION, atlas.findRegions(bugName(bug)))
    }

    fun hasKid() = interact.pairs.any { pair -> pair.actor === Interact.Actor.KID }
    fun hasFruit() = interact.pairs.any { pair -> pair.actor === Interact.Actor.FRUIT }
    fun hasBug() = interact.pairs.any { pair -> pair.actor === Interact.Actor.BUG }

    private fun hasEnded() {
        // all() is true for an empty pair list, so an Interact without pairs falls back to IDLE on
        // the first next call.
        val ended = interact.pairs.all { pair -> pair.ended }
        if (ended) {
            change(Interact.IDLE)
        }
    }

    fun change(interact: Interact) {
        this.interact = interact
        // Switching to IDLE restarts IDLE's own pairs too.
        interact.pairs.forEach { pair -> pair.start() }
    }

    fun nextFruit() {
        // The filter picks out only this actor's pairs; pairs of other actors keep their step.
        interact.pairs.filter { p -> p.actor === Interact.Actor.FRUIT }.forEach { pair -> pair.next() }
        hasEnded()
    }

    fun nextKid() {
        interact.pairs.filter { p -> p.actor === Interact.Actor.KID }.forEach { pair -> pair.next() }
        hasEnded()
    }

    fun nextBug() {
        interact.pairs.filter { p -> p.actor === Interact.Actor.BUG }.forEach { pair -> pair.next() }
        hasEnded()
    }

    private fun kidName(kid: String): String {
        val bugName = Utils.toCamelCaseWord(kid)
        val ending = ending(Interact.Actor.KID)
        return bugName + ending + "/" + bugName + ending
    }

    private fun fruitName(fruit: String): String {
        return AssetNames.regionName(fruit, ending(Interact.Actor.FRUIT))
    }

    private fun bugName(bug: String): String {
        // With no BUG pair, "ant" gives "ant_idle/ant_idle".
        val name = bug
        val ending = ending(Interact.Actor.BUG)
        return name + ending + "/" + name + ending
    }

    private fun ending(actor: Interact.Actor): String {
        // The first pair for the actor decides the suffix; with none, End.IDLE is used.
        for (pair in interact.pairs) {
            if (pair.actor == actor) {
                return pair.ending()
            }
        }
        return End.IDLE
    }

    companion object {
        private val KID_FRAME_DURATION = 0.027f
        private val FRAME_DURATION = 0.033f
    }
}
