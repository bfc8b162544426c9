package javax.microedition.lcdui;

import finance.state.AppState;
import java.util.Date;
import java.util.Vector;
import org.microemu.app.Headless;

/**
 * Test helper that acts as a user on MicroEmulator's headless host: it starts the MIDlet, reads the
 * current screen and presses commands, picks list rows and fills form items as a phone does. It
 * lives in this package because MicroEmulator keeps commands and listeners package-private.
 */
public final class Phone {
    private static boolean started;

    /** Starts finance.controller.FMIDlet once per JVM, with an in-memory record store. */
    public static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "finance.controller.FMIDlet"});
        }
    }

    /** Starts the MIDlet on an empty store, waits for the database and opens the main menu. */
    public static synchronized void boot() {
        if (!started) {
            start();
            waitFor("数据库初始化完成");
            // 确定 is ignored until the start-up thread has finished, so press it until the menu shows.
            for (int i = 0; i < 100 && describe(screen()).indexOf("[主菜单]") < 0; i++) {
                if (screen() instanceof Alert) press("确定");
                pause(100);
            }
            waitFor("[主菜单]");
        }
    }

    /** Back to the main menu, clearing the screens' state as their 回菜单 and 返回 do. */
    public static void home() {
        finance.ui.RecordListScreen.reset();
        finance.ui.ItemScreen.clearState();
        finance.ui.FormController.reset();
        AppState.viewStack.removeAllElements();
        finance.controller.ScreenNavigator.navigate((short) 0, (short) 1, (short) 0);
        // The display takes the new menu list a moment later.
        for (int i = 0; i < 500 && screen() != finance.ui.Reportable.listScreen; i++) pause(20);
        waitFor("[主菜单]");
    }

    /** Presses OK on an alert and waits until the screen behind it shows. */
    public static void dismiss() {
        press("OK");
        while (screen() instanceof Alert) pause(20);
    }

    /** Highlights the first list row that contains the text, without opening it. */
    public static void highlight(String row) {
        List l = (List) screen();
        for (int i = 0; i < l.size(); i++) {
            if (flat(l.getString(i)).indexOf(flat(row)) >= 0) {
                l.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no row " + row + " in\n" + describe(l));
    }

    /** Presses a key on the current screen (a canvas, say). */
    public static void key(int code) {
        screen().keyPressed(code);
    }

    public static Displayable screen() {
        return AppState.display == null ? null : AppState.display.getCurrent();
    }

    /** Title, items, rows and commands of a screen, one per line, without spaces. */
    public static String describe(Displayable d) {
        return flat(show(d));
    }

    public static String flat(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) != ' ' && s.charAt(i) != '\u3000') b.append(s.charAt(i));
        return b.toString();
    }

    private static String show(Displayable d) {
        if (d == null) return "(none)";
        StringBuffer b = new StringBuffer("[" + d.getTitle() + "]\n");
        if (d instanceof Alert) b.append(((Alert) d).getString()).append('\n');
        if (d instanceof List) {
            List l = (List) d;
            for (int i = 0; i < l.size(); i++) b.append(i).append(": ").append(l.getString(i)).append('\n');
        }
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item it = f.get(i);
                b.append(i).append(": ").append(it.getLabel()).append(" = ");
                if (it instanceof TextField) b.append(((TextField) it).getString());
                else if (it instanceof StringItem) b.append(((StringItem) it).getText());
                else if (it instanceof ChoiceGroup) {
                    ChoiceGroup g = (ChoiceGroup) it;
                    b.append(g.getSelectedIndex() < 0 ? "" : g.getString(g.getSelectedIndex())).append(" {");
                    for (int k = 0; k < g.size(); k++) b.append(k == 0 ? "" : "|").append(g.getString(k));
                    b.append('}');
                } else if (it instanceof DateField) b.append(((DateField) it).getDate());
                b.append('\n');
            }
        }
        Vector cs = d.getCommands();
        for (int i = 0; i < cs.size(); i++) b.append('<').append(((Command) cs.elementAt(i)).getLabel()).append('>');
        return b.toString();
    }

    public static String text() {
        return describe(screen());
    }

    /** Waits until the current screen's description contains the text and returns that screen. */
    public static Displayable waitFor(String text) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Displayable d = screen();
            if (d != null && describe(d).indexOf(flat(text)) >= 0) return d;
            pause(20);
        }
        throw new AssertionError("screen never showed \"" + text + "\"; it shows:\n" + text());
    }

    /**
     * Waits up to 15 s for the MIDlet's form handler threads to end. FormController drops every
     * command while one runs, and a handler shows its result alert before it ends.
     */
    public static void idle() {
        long end = System.currentTimeMillis() + 15000;
        for (boolean busy = true; busy && System.currentTimeMillis() < end; ) {
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                String n = t.getClass().getName();
                busy |= t.isAlive() && (n.endsWith("CommandDispatchThread") || n.endsWith("DateQueryThread"));
            }
            if (busy) pause(20);
        }
    }

    /** Presses the command with this label on the current screen, on an alert once its handler is done. */
    public static void press(String label) {
        if (screen() instanceof Alert) idle();
        Displayable d = screen();
        Vector cs = d.getCommands();
        for (int i = 0; i < cs.size(); i++) {
            Command c = (Command) cs.elementAt(i);
            if (c.getLabel().equals(label)) {
                CommandListener l = d.getCommandListener();
                if (l == null && d instanceof Alert) l = Alert.defaultListener;
                l.commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on:\n" + describe(d));
    }

    /** Selects the first list row that contains the text, as the select key does. */
    public static void pick(String row) {
        List l = (List) screen();
        for (int i = 0; i < l.size(); i++) {
            if (flat(l.getString(i)).indexOf(flat(row)) >= 0) {
                l.setSelectedIndex(i, true);
                l.getCommandListener().commandAction(List.SELECT_COMMAND, l);
                return;
            }
        }
        throw new AssertionError("no row " + row + " on:\n" + describe(l));
    }

    private static Form form() {
        return (Form) screen();
    }

    private static void changed(Form f, Item it) {
        if (f.itemStateListener != null) f.itemStateListener.itemStateChanged(it);
    }

    /** Types into the text field at this position. */
    public static void type(int item, String value) {
        Form f = form();
        ((TextField) f.get(item)).setString(value);
        changed(f, f.get(item));
    }

    /** Chooses the entry containing the text in the choice group at this position. */
    public static void choose(int item, String entry) {
        Form f = form();
        ChoiceGroup g = (ChoiceGroup) f.get(item);
        for (int i = 0; i < g.size(); i++) {
            if (flat(g.getString(i)).indexOf(flat(entry)) >= 0) {
                g.setSelectedIndex(i, true);
                changed(f, g);
                return;
            }
        }
        throw new AssertionError("no choice " + entry + " in item " + item + " of:\n" + describe(f));
    }

    public static void date(int item, Date value) {
        Form f = form();
        ((DateField) f.get(item)).setDate(value);
        changed(f, f.get(item));
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
