// Stand-in for the platform's XML utilities (com.mathworks.xml): validation of a file against a schema, written from its callers.
package com.mathworks.xml;

import java.io.File;
import java.util.Vector;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Validates XML files against an XML schema with the JDK's validator, collecting the errors. */
public class XMLValidator {
    /** The errors that a validation found. */
    public static class ValidationResults {
        private final Vector<SAXParseException> fErrors = new Vector<SAXParseException>();

        public boolean hasErrors() { return !fErrors.isEmpty(); }
        public Vector<SAXParseException> getErrors() { return new Vector<SAXParseException>(fErrors); }

        public String getErrorMessage() {
            StringBuilder sb = new StringBuilder();
            for (SAXParseException e : fErrors) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(e.getSystemId()).append(':').append(e.getLineNumber()).append(": ").append(e.getMessage());
            }
            return sb.toString();
        }

        void add(SAXParseException e) { fErrors.add(e); }
    }

    /** Validates the file against the schema file; a schema that can't be read is an error too. */
    public static ValidationResults validateFile(String fileName, String schemaPath) throws java.io.IOException {
        final ValidationResults results = new ValidationResults();
        try {
            Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(schemaPath));
            Validator v = schema.newValidator();
            v.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) { }
                public void error(SAXParseException e) { results.add(e); }
                public void fatalError(SAXParseException e) { results.add(e); }
            });
            v.validate(new StreamSource(new File(fileName)));
        } catch (SAXParseException e) {
            results.add(e);
        } catch (SAXException e) {
            results.add(new SAXParseException(e.getMessage(), null, fileName, -1, -1));
        }
        return results;
    }
}
