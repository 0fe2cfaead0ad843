/*
 * Maps integer keys to mutable lists of Stage layouts.
 */
package com.zalvatra.shapes.level

data class Stages(val levels: MutableMap<Int, MutableList<Stage>> = mutableMapOf())
