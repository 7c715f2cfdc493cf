/*
 * Jess user function "logger" that writes messages and text tables to per-name log files. The
 * first argument of a Jess call names one of this class's methods, which call invokes by
 * reflection; createLog evaluates and formats each remaining argument. The current logger is
 * shared state: the first call creates it as "DEFAULT", setLogger switches it, and log and flush
 * write to it. Headers and rows build up across setHeaders and addData calls until printTable
 * writes and clears them.
 */
package scan.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jess.Context;
import jess.Funcall;
import jess.JessException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import scan.Params;
import scan.elements.Variant;

public class JessLogger implements Userfunction {

    /**
     * Loggers created so far, keyed by name; closeLoggers closes the handlers of each.
     */
    private HashMap<String, Logger> loggers;
    private Logger current_logger;
    private final JessFormatter formatterTxt;
    private String module;
    private StreamingTable table;
    private final CellStyle header_cs = new CellStyle();
    private final CellStyle data_cs = new CellStyle();
    private final BorderStyle borders = new BorderStyle("+-++|-+|+-++|||");
    private final List headers = new ArrayList();
    private final List<List> data = new ArrayList<>();
    private final String log_path;

    public JessLogger(String log_path) throws Exception {
        this.log_path = log_path;
        loggers = new HashMap<>();
        current_logger = null;
        //mute all other loggers
        Logger rootLogger = Logger.getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        for (Handler h : handlers) {
            if (h instanceof ConsoleHandler) {
                rootLogger.removeHandler(h);
            }
        }
        formatterTxt = new JessFormatter();
    }

    /**
     * Needs a current logger, which exists only after call or setLogger has run; log needs one
     * too.
     */
    public void flush() {
        Handler[] hs = current_logger.getHandlers();
        for (Handler h : hs) {
            h.flush();
        }
    }

    public void log(String s) {
        current_logger.info(s);
    }

    /**
     * The file name is path + name + ".log", so path must end with a separator to put the file
     * inside a folder; FINE level and no parent handlers keep records out of the console.
     */
    private Logger addLogger(String name, String path) throws Exception {
        Logger l = Logger.getLogger(name);
        l.setLevel(Level.FINE);
        l.setUseParentHandlers(false);
        FileHandler fh = new FileHandler(path + name + ".log");
        fh.setFormatter(formatterTxt);
        l.addHandler(fh);
        loggers.put(name, l);
        return l;

    }

    public void closeLoggers() {
        for (String key : loggers.keySet()) {
            for (Handler h : loggers.get(key).getHandlers()) {
                h.flush();
                h.close();
            }
        }
    }

    @Override
    public String getName() {
        return "logger";
    }

    @Override
    public Value call(ValueVector vv, Context context) throws JessException {
        // When Params.TALK is false, every logger command does nothing.
        if (!Params.TALK) {
            return null;
        }
        Class[] partypes = new Class[2];
        try {
            // The lookup uses the arguments' runtime classes, so target methods are declared with
            // (Funcall, Context) parameters; for example, (logger msg "done" ?n) invokes msg.
            partypes[0] = vv.getClass();
            partypes[1] = context.getClass();
            if (current_logger == null) {
                current_logger = addLogger("DEFAULT", log_path);
            }

            // dispatch to the private method named by the first argument
            Method m = this.getClass().getDeclaredMethod(vv.get(1).toString(), partypes);
            m.invoke(this, vv, context);
            return null;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Tries to evaluate the argument in the calling engine, so variables and expressions appear as
     * their values; if evaluation throws, the raw text is used instead.
     */
    private String createLog(Value v, Context c) throws Exception {

        Variant var;
        try {
            var = new Variant(c.getEngine().eval(v.toStringWithParens(), c));
        } catch (Exception e) {
            var = new Variant(v.toString());
        }

        return var.toFormattedString();

    }

    /**
     * The logger name is the argument right after the command.
     */
    private void setLogger(Funcall vv, Context c) throws Exception {
        setLogger(vv.get(2).stringValue(c));
    }

    public void setLogger(String logger_name) throws Exception {

        // Reuses an existing logger by name; otherwise opens a new log file for that name.
        if (!loggers.containsKey(logger_name)) {
            current_logger = addLogger(logger_name, log_path);
        } else {
            current_logger = loggers.get(logger_name);
        }
    }

    public void msg(Funcall vv, Context c) throws Exception {
        String s = "";
        // Arguments start at index 2 because index 0 holds the function name and index 1 the
        // command; their formatted values are joined by single spaces.
        for (int i = 2; i < vv.size(); i++) {
            s += createLog(vv.get(i), c) + " ";
        }
        log(s.trim());
    }

    private void crlf(Funcall vv, Context c) throws Exception {
        log("");

    }

    private void setHeaders(Funcall vv, Context c) throws Exception {

        List tmp = new ArrayList();
        for (int i = 2; i < vv.size(); i++) {

            tmp.add(createLog(vv.get(i), c));
        }
        // New headers are appended to any set earlier, so a second setHeaders before printTable
        // widens the table.
        headers.addAll(tmp);

    }

    private void addData(Funcall vv, Context c) throws Exception {

        List tmp = new ArrayList();
        for (int i = 2; i < vv.size(); i++) {

            tmp.add(createLog(vv.get(i), c));
        }
        data.add(tmp);
    }

    private void printTable(Funcall vv, Context c) throws Exception {

        int N1 = data.size();
        int N2 = headers.size();

        StringBuffer sb = new StringBuffer();
        // The header count sets the number of columns, each 25 wide; every row must hold at least
        // that many cells, and cells beyond it are ignored.
        StreamingTable t = new StreamingTable(sb, N2, borders, ShownBorders.HEADER_AND_COLUMNS, false,
                "");
        // header
        for (int i = 0; i < N2; i++) {
            t.setColumnWidth(i, 25);
            t.addCell((String) headers.get(i), this.header_cs);
        }

        //data
        for (int i = 0; i < N1; i++) {
            for (int j = 0; j < N2; j++) {
                t.addCell((String) data.get(i).get(j), this.data_cs);

            }
        }
        t.finishTable();
        log(sb.toString());
        // Clearing after output means the next table starts with no headers or rows.
        clearTable();

    }

    private void clearTable() {
        this.headers.clear();
        this.data.clear();
    }
}
