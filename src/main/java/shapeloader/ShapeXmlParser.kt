package shapeloader

import com.badlogic.gdx.math.Polygon
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.CircleShape
import com.badlogic.gdx.physics.box2d.FixtureDef
import com.badlogic.gdx.physics.box2d.PolygonShape
import com.badlogic.gdx.utils.XmlReader

/**
 * Reads Box2D body templates, in template px from the body origin (the figure's bottom-left):
 * <bodydef><bodies><body name="circle"><fixture density friction restitution>
 * <circle x y r/> or <polygon>x,y,x,y,...</polygon> (convex, at most 8 points)
 * </fixture></body></bodies></bodydef>. Box2dManager scales the shapes before each use.
 */
class ShapeXmlParser(root: XmlReader.Element) {
    class CircleTemplate(val x: Float, val y: Float, val r: Float) {
        val position = Vector2()
        val shape = CircleShape()
    }

    class PolygonTemplate(val polygon: Polygon) {
        val shape = PolygonShape()
    }

    class FixtureTemplate(val fixtureDef: FixtureDef, val circle: CircleTemplate?, val polygons: List<PolygonTemplate>?)

    class BodyTemplate(val fixtures: List<FixtureTemplate>)

    val bodyTemplates: Map<String, BodyTemplate> =
        root.getChildByName("bodies").getChildrenByName("body").associate { body ->
            body.get("name") to BodyTemplate(body.getChildrenByName("fixture").map { fixture(it) })
        }

    private fun fixture(e: XmlReader.Element): FixtureTemplate {
        val def = FixtureDef().apply {
            density = e.getFloat("density", 1f)
            friction = e.getFloat("friction", 0.5f)
            restitution = e.getFloat("restitution", 0.5f)
        }
        val circle = e.getChildByName("circle")?.let {
            CircleTemplate(it.getFloat("x"), it.getFloat("y"), it.getFloat("r"))
        }
        val polygons = e.getChildrenByName("polygon").map { p ->
            PolygonTemplate(Polygon(p.text.split(",").map { it.trim().toFloat() }.toFloatArray()))
        }
        return FixtureTemplate(def, circle, polygons.ifEmpty { null })
    }
}
