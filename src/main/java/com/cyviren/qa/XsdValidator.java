/*
 * Validates an XML string against a schema built from an XSD path. It returns null when the
 * handler recorded nothing, and otherwise returns the handler's report headed by a count. Reports
 * sent to the handler are recorded and not rethrown; exceptions that still escape validate are
 * wrapped in RuntimeException.
 */
package com.cyviren.qa;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XsdValidator {
    public static String validateAgainstXSD(String xmlContent, String xsdPath) {
        Schema schema = XsdSchemaBuilder.buildXsdSchema(xsdPath);
        Validator validator = schema.newValidator();
        // Block external DTD/entity access where the implementation supports it
        try {
            // An empty string permits no protocol for external DTDs; a validator that rejects the
            // property throws SAXException, which is ignored so validation still runs.
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (SAXException ignored) {
        }
        // A new handler on each call keeps counts and reports from separate validations apart.
        CustomErrorHandler customErrorHandler = new CustomErrorHandler();
        validator.setErrorHandler(customErrorHandler);
        Source source = new SAXSource(new InputSource(new StringReader(xmlContent)));
        try {
            validator.validate(source);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        // Warnings alone still fail this check, so they yield a non-null report.
        if (customErrorHandler.isValidationPassed()){
            return null;
        } else {
            customErrorHandler.insertErrorsCountInfo();
            return customErrorHandler.getErrorBuffer().toString();
        }
    }
}
