/*
 * Walks the R classes of four packages by reflection. For each int field whose name resolves in
 * the app package, it asserts that the field's value equals the runtime id for that name and type.
 */
package com.zalvatra.letters

import com.zalvatra.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every committed R field whose resource ships must carry the id that aapt2 compiled it under. */
@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest : AppTest() {
    @Test
    fun committedRFieldsMatchCompiledResources() {
        val res = RuntimeEnvironment.getApplication().resources
        var shipped = 0
        for (pkg in listOf("letters", "games", "common", "player")) {
            val r = Class.forName("com.zalvatra.$pkg.R")
            for (type in r.declaredClasses) {
                // Styleable fields hold arrays and index offsets, not resource ids.
                if (type.simpleName == "styleable") continue
                for (field in type.declaredFields) {
                    if (field.type != Int::class.javaPrimitiveType) continue
                    val id = res.getIdentifier(field.name, type.simpleName, "com.zalvatra.letters")
                    // 0 means no resource of that name and type ships.
                    if (id == 0) continue
                    assertEquals("$pkg R.${type.simpleName}.${field.name}", field.getInt(null), id)
                    shipped++
                }
            }
        }
        // Fails the run if not a single field resolved.
        assertTrue(shipped > 0)
    }
}
