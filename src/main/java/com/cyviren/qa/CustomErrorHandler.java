/*
 * Collects the problems a SAX parser reports into one text report and a running count. Warnings,
 * errors and fatal errors each append a labelled block giving line, column and message. After
 * parsing, callers check isValidationPassed, then call insertErrorsCountInfo to put a count header
 * in front before reading the buffer.
 */
package com.cyviren.qa;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CustomErrorHandler implements ErrorHandler {
    private StringBuffer errorBuffer = new StringBuffer();
    private int count = 0;
    public StringBuffer getErrorBuffer(){
        return errorBuffer;
    }
    public int getCount(){
        return count;
    }
    public void warning(SAXParseException e)
            throws SAXException{
        errorBuffer.append("Warning:\n");
        addException(e);
    }

    public void error(SAXParseException e)
            throws SAXException{
        errorBuffer.append("Error:\n");
        addException(e);
    }

    public void fatalError(SAXParseException e)
            throws SAXException{
        errorBuffer.append("Fattal error:\n");
        addException(e);
    }

    /**
     * Each report adds one to count, so count is the total of warnings, errors and fatal errors
     * combined.
     */
    private void addException(SAXParseException e){
        count++;
        errorBuffer.append("   Line number:" + e.getLineNumber());
        errorBuffer.append("\n");
        errorBuffer.append("   Column number:" + e.getColumnNumber());
        errorBuffer.append("\n");
        errorBuffer.append("   Message: " + e.getMessage());
        errorBuffer.append("\n");
    }

    /**
     * Any appended entry, even a single warning, makes this return false.
     */
    public boolean isValidationPassed(){
        if (errorBuffer.length() == 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Call this once, after isValidationPassed, because the header makes the buffer non-empty; for
     * example, two reports put "2 errors found:" at the front.
     */
    public void insertErrorsCountInfo(){
        errorBuffer.insert(0, String.format("%d errors found:\n", count));
    }
}
