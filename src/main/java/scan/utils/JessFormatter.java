package scan.utils;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log message on its own line.
 */
public class JessFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // Uses the platform separator, so lines end in CRLF on Windows.
        return formatMessage(record) + System.lineSeparator();
    }
}
