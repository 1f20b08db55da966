/*
 * Checks XSD validation against a one-element schema that allows only an int in <a>. Each test
 * writes that schema into a fresh temporary folder and passes its path to
 * XsdValidator.validateAgainstXSD. The tests cover three outcomes: null for valid input, a
 * numbered text report for invalid input, and RuntimeException for malformed XML or a missing XSD.
 * CustomErrorHandler is then checked on its own to pin down the exact report format.
 */
package com.cyviren.qa;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

public class XsdValidatorTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so each call to
     * writeXsd can reuse the name a.xsd.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String writeXsd() throws Exception {
        File xsd = folder.newFile("a.xsd");
        Files.writeString(xsd.toPath(), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"a\" type=\"xs:int\"/></xs:schema>");
        return xsd.getPath();
    }

    @Test
    public void validateReportsNullOrEveryErrorWithPosition() throws Exception {
        String xsd = writeXsd();
        assertNull(XsdValidator.validateAgainstXSD("<a>1</a>", xsd));
        String report = XsdValidator.validateAgainstXSD("<a>\nx</a>", xsd);
        assertTrue(report, report.startsWith("2 errors found:\nError:\n   Line number:2\n   Column number:6\n"
                + "   Message: cvc-datatype-valid.1.2.1: "));
        // The XML declares ISO-8859-1, yet the non-ASCII character must come back intact and
        // quoted in the error message.
        report = XsdValidator.validateAgainstXSD("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e9</a>", xsd);
        assertTrue(report, report.contains("'\u00e9'"));
    }

    @Test
    public void malformedXmlOrMissingXsdThrows() throws Exception {
        String xsd = writeXsd();
        assertThrows(RuntimeException.class, () -> XsdValidator.validateAgainstXSD("<a>1", xsd));
        // The second call points at a file that was never created in the folder.
        assertThrows(RuntimeException.class,
                () -> XsdValidator.validateAgainstXSD("<a>1</a>", new File(folder.getRoot(), "none.xsd").getPath()));
    }

    @Test
    public void handlerCountsAndReportsEveryProblem() throws Exception {
        CustomErrorHandler handler = new CustomErrorHandler();
        assertTrue(handler.isValidationPassed());
        // A warning alone is enough to make the handler report failure.
        handler.warning(new SAXParseException("w", null, null, 3, 7));
        assertFalse(handler.isValidationPassed());
        handler.error(new SAXParseException("e", null, null, 4, 1));
        handler.fatalError(new SAXParseException("f", null, null, 5, 2));
        // The count appears at the front of the expected text, although it is added only after the
        // three entries were recorded.
        handler.insertErrorsCountInfo();
        assertEquals("3 errors found:\n"
                + "Warning:\n   Line number:3\n   Column number:7\n   Message: w\n"
                + "Error:\n   Line number:4\n   Column number:1\n   Message: e\n"
                + "Fattal error:\n   Line number:5\n   Column number:2\n   Message: f\n",
                handler.getErrorBuffer().toString());
    }
}
