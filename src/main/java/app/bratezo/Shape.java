package app.bratezo;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

public interface Shape extends org.apache.xmlbeans.XmlObject {

    /**
     * Resolved once, when the interface is initialized. The handle must exist in the named type
     * system.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Shape.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sE130CAA0A01A7CDE5A2B4FEB8B311707").resolveHandle("ctshape5cb5type");

    app.xmlobject.ShapeObject getChild(int i);

    int getIndex();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    static abstract class Factory {
        /**
         * Returns an empty instance of this type through the context type loader.
         */
        public static app.bratezo.Shape newInstance() {
            return (app.bratezo.Shape)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        /**
         * Parses the whole string as this type. Malformed or mismatched input raises XmlException.
         */
        public static app.bratezo.Shape parse(java.lang.String s)
                throws org.apache.xmlbeans.XmlException {
            return (app.bratezo.Shape)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(s, type, null);
        }

    }
}
