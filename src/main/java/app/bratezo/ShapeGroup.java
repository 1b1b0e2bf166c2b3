package app.bratezo;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

public interface ShapeGroup extends org.apache.xmlbeans.XmlObject {

    /**
     * Resolved once, when the interface is initialized, from the shared shape type system.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ShapeGroup.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sE130CAA0A01A7CDE5A2B4FEB8B311707").resolveHandle("ctgroup2b13type");

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    static abstract class Factory {
        /**
         * Creates an empty instance through the context type loader, with no options.
         */
        public static app.bratezo.ShapeGroup newInstance() {
            return (app.bratezo.ShapeGroup)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null);
        }


    }
}
