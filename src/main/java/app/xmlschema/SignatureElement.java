package app.xmlschema;

/**
 * Declares no members of its own; all behaviour comes from XmlObject.
 */
public interface SignatureElement extends org.apache.xmlbeans.XmlObject {
}
