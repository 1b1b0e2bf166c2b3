package app.xmlobject;

/**
 * Declares no members of its own; all behaviour comes from XmlObject.
 */
public interface ShapeObject extends org.apache.xmlbeans.XmlObject {

}
