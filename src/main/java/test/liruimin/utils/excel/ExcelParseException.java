package test.liruimin.utils.excel;

/**
 * A file that can't be read as a number list; the message is shown to the user.
 */
public class ExcelParseException extends Exception {

    public ExcelParseException(String message) {
        super(message);
    }
}
