package com.cyviren.qa;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class XsdSchemaBuilder {
    /**
     * Builds the W3C XML Schema held in the file at xsdPath.
     * A missing or broken XSD escapes as RuntimeException.
     */
    public static Schema buildXsdSchema(String xsdPath) {
        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {
            return schemaFactory.newSchema(new File(xsdPath));
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }
}
