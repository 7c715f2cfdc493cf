package jess;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;
import java.io.Serializable;

/**
 ** This class implememnts an Applet that Jess users can embed in a
 ** web page.  The Applet, when started, creates a new instance of the
 ** Rete engine and a {@link ConsolePanel} to display it.
 **
 ** <p> To make the Jess Applet visible in a web page, enter the
 ** following tag in your HTML source:
 **
 ** <pre>
 ** &lt;APPLET CODE="jess/ConsoleApplet.class", WIDTH=500, HEIGHT=300&gt;
 ** &lt;/APPLET&gt;
 ** </pre>
 **
 ** Remember, for security reasons, Applets cannot read or write
 ** files on the local machine.  This means that the Jess Applet
 ** cannot load Jess scripts or save Jess facts, and may have other
 ** functions disabled as well.
 **/

public class ConsoleApplet extends Applet implements Runnable,
        Serializable {
    private ConsolePanel panel;
    private Thread thread;
    private Main main;

    /**
     ** Initialize the Applet.
     **/

    public void init() {
        this.setLayout(new BorderLayout());
        Rete rete = new Rete(this);
        this.panel = new ConsolePanel(rete);
        this.add("Center", this.panel);
        this.add("South", new Label());
        // Without an INPUT parameter Main gets no args; with one, the file name is its only arg.
        String[] args = new String[0];
        String file = this.getParameter("INPUT");
        if (file != null) {
            args = new String[] { file };
        }
        this.main = new Main();
        this.main.initialize(args, rete);
    }

    public synchronized void run() {
        while (true) {
            try {
                this.panel.setFocus();
                // Processes input until an error or stop() ends the thread.
                while (this.thread == Thread.currentThread())
                    this.main.execute(true);
            } catch (Throwable t) {
                // Any error ends input processing; clearing the field lets a later start() launch
                // a fresh thread.
                this.thread = null;
            }
            // Ends the thread once it is no longer the registered one, whether stop() cleared it
            // or an error did.
            if (this.thread != Thread.currentThread()) {
                break;
            }
        }
    }

    public void start() {
        // Does nothing while a thread is already running, so two threads never read input at once.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void stop() {
        Thread t = this.thread;
        this.thread = null;
        // wakes the thread if it waits for input, so that it ends
        if (t != null)
            t.interrupt();
    }
}
