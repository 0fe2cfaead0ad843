package com.zalvatra.shapes.struct

import com.badlogic.gdx.math.Circle

/**
 * Pupils of a figure's faces: r is the pupil radius, and pupils gives, for each face 1..5, the
 * eye sockets the pupils hang in (template px from the body origin; a socket's radius must exceed
 * 3 r, see Box2dManager.createEye).
 */
data class FaceRect(val r: Float, val pupils: Map<Int, Pupils>) {
    data class PupilPositions(val circle: Circle)
    data class Pupils(val leftPupil: PupilPositions, val rightPupil: PupilPositions)
}
