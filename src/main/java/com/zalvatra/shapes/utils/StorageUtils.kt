/*
 * Stores stage variants as JSON in the local file stages.json and rereads the whole file on every
 * call. saveStage appends a variant to the list for its number and rewrites the file, and getStage
 * picks a random variant.
 */
package com.zalvatra.shapes.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Json
import com.zalvatra.shapes.level.Stage
import com.zalvatra.shapes.level.Stages

object StorageUtils {
    fun saveStage(stage: Stage) {
        val stages = getStages()
        // Groups are matched by their first stage's number, not by the map key; a number not seen
        // before starts a new list.
        val stageSpecies = stages.levels.entries.firstOrNull {
            it.value[0].number == stage.number
        }?.value ?: mutableListOf()
        stageSpecies.add(stage)
        stages.levels[stage.number] = stageSpecies
        val json = Json().toJson(stages)
        Gdx.files.local(fileName).writeString(json, false)
    }

    fun haveStage(n: Int): Boolean =
        getStages()
            .levels
            .entries.firstOrNull { it.value[0].number == n }
            ?.value
            ?.isNotEmpty() == true

    fun getStage(n: Int): Stage? {
        val levels = getStages()
        val stageSpecies = levels.levels.entries.firstOrNull { it.value[0].number == n }?.value
        // MathUtils.random is inclusive at both ends, so every stored variant can be picked; a
        // missing group gives null.
        return stageSpecies?.get(MathUtils.random(0, stageSpecies.size - 1))
    }

    private fun getStages(): Stages {
        val file = Gdx.files.local(fileName)
        return if (!file.exists()) {
            Stages(mutableMapOf())
        } else {
            val json = file.readString()
            // A missing file or a null parse gives an empty Stages.
            Json().fromJson(Stages::class.java, json) ?: Stages(mutableMapOf())
        }
    }

    const val fileName: String = "stages.json"
}
