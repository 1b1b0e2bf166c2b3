package app.xmlschema;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

public interface SignatureDocument extends org.apache.xmlbeans.XmlObject {

    /**
     * Resolved once, when the interface is first initialized, through this interface's class
     * loader. The handle must exist in that type system, or every use of this type fails.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(SignatureDocument.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("signature5269doctype");

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static abstract class Factory {
        /**
         * Parses against this document type with the context type loader and no options. IO and
         * XML errors reach the caller as declared.
         */
        public static app.xmlschema.SignatureDocument parse(java.io.InputStream is)
                throws java.io.IOException, org.apache.xmlbeans.XmlException {
            return (app.xmlschema.SignatureDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        /**
         * Declares no checked exceptions, yet a parse failure still reaches the caller unwrapped.
         */
        public static app.xmlschema.SignatureDocument parse(org.w3c.dom.Node node) {
            try {
                return (app.xmlschema.SignatureDocument)
                        org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
            } catch (Throwable xexc) {
                // sneakyThrow never returns; the "throw" only tells the compiler that this path
                // ends here.
                throw sneakyThrow(xexc);
            }
        }

        // Rethrows the original exception unchanged without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Under erasure this cast checks nothing, so the original Throwable escapes as it is.
            throw (T) thrown;
        }

    }

}
