/*
 * Logging handler that writes records to the stream given at construction.
 */
package scan.utils;

import java.io.OutputStream;
import java.util.logging.StreamHandler;

public class JessHandler extends StreamHandler {

    public JessHandler(OutputStream stream) throws Exception {

        setOutputStream(stream);
    }

}
