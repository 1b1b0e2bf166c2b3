package app.bratezo;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

public interface ShapeTypeDefinition extends org.apache.xmlbeans.XmlObject {

    /**
     * Resolved once through this class loader, from the same type system as the other shape types.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ShapeTypeDefinition.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sE130CAA0A01A7CDE5A2B4FEB8B311707").resolveHandle("ctshapetype5c6ftype");

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    static abstract class Factory {
        /**
         * Parses the string as this type with no options. Failures surface as XmlException.
         */
        public static app.bratezo.ShapeTypeDefinition parse(java.lang.String s)
                throws org.apache.xmlbeans.XmlException {
            return (app.bratezo.ShapeTypeDefinition)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(s, type, null);
        }

    }
}
