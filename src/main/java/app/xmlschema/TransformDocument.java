package app.xmlschema;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

public interface TransformDocument extends org.apache.xmlbeans.XmlObject {

    /**
     * Uses the same type system name as SignatureDocument and resolves only its own handle, once,
     * through this class loader.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(TransformDocument.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("transforme335doctype");

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static abstract class Factory {
        /**
         * A parse failure, checked or not, is rethrown unchanged without being declared.
         */
        public static app.xmlschema.TransformDocument parse(org.w3c.dom.Node node) {
            try {
                return (app.xmlschema.TransformDocument)
                        org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
            } catch (Throwable xexc) {
                throw sneakyThrow(xexc);
            }
        }

        // Rethrows the original exception unchanged without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Under erasure this cast is unchecked, so no ClassCastException replaces the
            // original.
            throw (T) thrown;
        }

    }

}
