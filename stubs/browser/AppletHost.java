// A stand-in for the web browser that would host jess.ConsoleApplet (no browser here):
// it does the browser's part - an AppletStub giving the parameters, a Frame, init() and start().
// Usage: java -cp target/classes browser.AppletHost [file-to-batch]   (the file is the INPUT parameter)
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Map;

public class AppletHost {
    public static Applet open(Applet applet, Map<String, String> params) {
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return getCodeBase(); }
            public URL getCodeBase() {
                try { return Paths.get("").toUri().toURL(); } catch (Exception e) { return null; }
            }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { applet.setSize(w, h); }
        });
        Frame frame = new Frame("Jess applet");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { applet.stop(); applet.destroy(); System.exit(0); }
        });
        frame.add("Center", applet);
        frame.setSize(500, 300);
        applet.init();
        frame.setVisible(true);
        applet.start();
        return applet;
    }

    public static void main(String[] args) {
        open(new jess.ConsoleApplet(), args.length > 0 ? Map.of("INPUT", args[0]) : Map.of());
    }
}
