package shapeloader

/**
 * Holds the parsed physics shapes of the figures (data/physics.xml).
 */
class ShapeLibrary {
    lateinit var parser: ShapeXmlParser
}
