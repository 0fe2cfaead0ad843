/*
 * Wraps a StateHolder so it travels as a single event object.
 */
package com.zalvatra.common.event

import com.zalvatra.common.file.StateHolder

class VideoStateEvent(val stateHolder: StateHolder)
