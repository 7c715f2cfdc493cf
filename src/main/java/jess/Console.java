package jess;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;

/**
 ** This class implements a frame that contains a
 ** {@link ConsolePanel}.  You can use it to run Jess as a
 ** standalone application.
 **/

public class Console extends Frame implements Serializable {
    ConsolePanel panel;
    Rete engine;
    boolean interactive = true;

    /**
     ** Create an interactive Console.
     ** @param title the title of the Console frame
     **/

    public Console(String title) {
        this(title, true);
    }

    /**
     ** Create an Console.
     ** @param title the title of the Console frame
     ** @param interactive true if the Console should be interactive
     **/

    public Console(String title, boolean interactive) {
        this(title, new Rete(), interactive);
    }

    /**
     ** Create an interactive Console.
     ** @param title the title of the Console frame
     ** @param engine the engine that the Console should use
     **/

    public Console(String title, Rete engine) {
        this(title, engine, true);
    }

    /**
     ** Create an Console.
     ** @param title the title of the Console frame
     ** @param engine the engine that the Console should use
     ** @param interactive true if the Console should be interactive
     **/

    public Console(String title, Rete engine, boolean interactive) {
        super(title);
        this.engine = engine;
        this.panel = new ConsolePanel(engine, interactive);
        this.interactive = interactive;
        add("Center", this.panel);
        // Lays out the panel before the frame is sized and shown.
        validate();
        setSize(500, 300);
        setVisible(true);
    }

    /**
     ** Returns the encapsulated Rete engine.
     **/

    public Rete getEngine() {
        return this.engine;
    }

    /**
     ** Start processing console input.
     ** @param args command-line args to pass to Main.initialize()
     **/

    public void execute(String[] args) {
        Main main = new Main();
        // The engine is initialized with the command-line args before the first prompt is read.
        main.initialize(args, this.engine);
        this.panel.setFocus();
        // This loop never ends, so execute() does not return; the program stops only from outside,
        // as main() does through System.exit on window close.
        while (true)
            main.execute(this.interactive);
    }

    /**
     ** Main routine for operation as a GUI application.
     **/

    public static void main(String[] args) {
        Console console = new Console("Jess Console");
        // The listener must be added before execute(), because execute() blocks the calling thread
        // for good.
        console.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                // Exits the whole JVM, since the input loop in execute() cannot be left any other
                // way.
                System.exit(0);
            }
        });
        console.execute(args);
    }
}
