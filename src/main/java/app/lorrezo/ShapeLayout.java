package app.lorrezo;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

public interface ShapeLayout extends org.apache.xmlbeans.XmlObject {

    /**
     * Resolved once per class loader, from the type system that the other shape types also name.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ShapeLayout.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sE130CAA0A01A7CDE5A2B4FEB8B311707").resolveHandle("ctshapelayoutbda4type");

    static abstract class Factory {
        /**
         * Returns an empty instance of this type, bound to the context type loader.
         */
        public static app.lorrezo.ShapeLayout newInstance() {
            return (app.lorrezo.ShapeLayout)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        /**
         * Throws XmlException if the text does not parse as this type.
         */
        public static app.lorrezo.ShapeLayout parse(java.lang.String s)
                throws org.apache.xmlbeans.XmlException {
            return (app.lorrezo.ShapeLayout)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(s, type, null);
        }

    }
}
