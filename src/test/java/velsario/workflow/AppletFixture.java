package velsario.workflow;

import stubs.AppletHost;
import stubs.WorkflowServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertNotNull;

import org.junit.After;

import velsario.workflow.data.Step;
import velsario.workflow.data.Workflow;
import velsario.workflow.plugin.OptimizedPluginManager;
import velsario.workflow.plugin.PluginManager;

/**
 * Runs the applet as the README starts it: the server stand-in on a free port of this machine
 * and VelsarioGrid hosted by the host stand-in; helpers drive its real components.
 */
public abstract class AppletFixture {

    protected WorkflowServer server;
    protected Path store;
    protected AppletHost host;

    /** The server stand-in of this test, with a new temporary store. */
    String serverBase() throws Exception {
        if (server == null) {
            store = Files.createTempDirectory("velsario-store");
            server = new WorkflowServer(0, store, Paths.get("stubs/data"));
        }
        return "http://localhost:" + server.getPort() + "/";
    }

    /** The sample plugins, loaded from the server stand-in as protocol 2 does. */
    PluginManager plugins() throws Exception {
        PluginManager plugins = new OptimizedPluginManager(new URL(serverBase() + "cgi-bin/"), new URL(serverBase()),
                                                           "workflow", "velsario", "sys");
        plugins.reload();
        return plugins;
    }

    /** The host stand-in's arguments for the sample server, overridden by name=value pairs. */
    String[] arguments(String... parameters) throws Exception {
        Map<String, String> arguments = new LinkedHashMap<>();
        arguments.put("cgibase", serverBase() + "cgi-bin/");
        arguments.put("docbase", serverBase());
        arguments.put("workflow-id", "demo");
        arguments.put("protocol_version", "2");
        for (String parameter : parameters) {
            int eq = parameter.indexOf('=');
            arguments.put(parameter.substring(0, eq), parameter.substring(eq + 1));
        }
        return arguments.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toArray(String[]::new);
    }

    /** Starts the applet in its own thread, as init() may wait on a modal dialog. */
    Thread startInBackground(String... parameters) throws Exception {
        host = new AppletHost(arguments(parameters));
        Thread thread = new Thread(host::start, "applet host");
        thread.start();
        return thread;
    }

    AppletHost start(String... parameters) throws Exception {
        Thread thread = startInBackground(parameters);
        thread.join(20000);
        if (thread.isAlive()) throw new AssertionError("init() did not return");
        // the real pointer rests outside the window, so only the test's events reach the applet
        Robot robot = new Robot();
        robot.mouseMove(1590, 1190);
        robot.waitForIdle();
        return host;
    }

    static final int LEFT = MouseEvent.BUTTON1, RIGHT = MouseEvent.BUTTON3;
    static final int DOWN = InputEvent.BUTTON1_DOWN_MASK;

    Workflow workflow() {
        return editor().getWorkflow();
    }

    Step stepAt(int column, int row) throws Exception {
        return onEdt(() -> workflow().getStepAt(column, row));
    }

    /** Point of a cell, at an offset within it. */
    static Point at(int column, int row, int dx, int dy) {
        return new Point(column*70 + dx, row*70 + dy);
    }

    void drag(Point from, Point to, int modifiers) throws Exception {
        WorkflowEditor editor = editor();
        mouse(editor, MouseEvent.MOUSE_PRESSED, from.x, from.y, DOWN | modifiers, LEFT, 1);
        mouse(editor, MouseEvent.MOUSE_DRAGGED, from.x + 1, from.y, DOWN | modifiers, 0, 0);
        mouse(editor, MouseEvent.MOUSE_DRAGGED, to.x, to.y, DOWN | modifiers, 0, 0);
        mouse(editor, MouseEvent.MOUSE_RELEASED, to.x, to.y, modifiers, LEFT, 1);
    }

    void click(Point p) throws Exception {
        mouse(editor(), MouseEvent.MOUSE_PRESSED, p.x, p.y, DOWN, LEFT, 1);
        mouse(editor(), MouseEvent.MOUSE_RELEASED, p.x, p.y, 0, LEFT, 1);
        mouse(editor(), MouseEvent.MOUSE_CLICKED, p.x, p.y, 0, LEFT, 1);
    }

    /** Opens the context menu at a point and chooses an item (in a submenu if given). */
    void contextMenu(Point p, String... path) throws Exception {
        mouse(editor(), MouseEvent.MOUSE_PRESSED, p.x, p.y, InputEvent.BUTTON3_DOWN_MASK, RIGHT, 1);
        onEdt(() -> {
            JMenuItem item = findShowing(JMenuItem.class, i -> path[0].equals(i.getText()));
            assertNotNull("menu item " + path[0], item);
            for (int i = 1; i < path.length; i++) {
                String text = path[i];
                item = find(((JMenu)item).getPopupMenu(), JMenuItem.class, m -> text.equals(m.getText()));
            }
            later(item::doClick);
            return null;
        });
        onEdt(() -> { });
    }

    String tooltip(Point p) throws Exception {
        return onEdt(() -> editor().getToolTipText(new MouseEvent(editor(), MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false)));
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) window.dispose();
        });
        if (server != null) {
            server.stop();
            try (Stream<Path> files = Files.walk(store)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    WorkflowEditor editor() {
        return find(host.frame, WorkflowEditor.class, c -> true);
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) return call.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    static void onEdt(Runnable action) throws Exception {
        onEdt(() -> {
            action.run();
            return null;
        });
    }

    /** Runs on the event thread without waiting, for actions that open a modal dialog. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    static void waitFor(BooleanSupplier condition, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !onEdt(condition::getAsBoolean);) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** First component of a type, depth first, that matches. */
    static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof Container) {
            for (Component child : ((Container)root).getComponents()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A showing component of a type in any window. */
    static <T extends Component> T findShowing(Class<T> type, Predicate<T> test) {
        for (Window window : Window.getWindows()) {
            T found = find(window, type, c -> c.isShowing() && test.test(c));
            if (found != null) return found;
        }
        return null;
    }

    static JDialog dialog(String title) throws Exception {
        waitFor(() -> findShowing(JDialog.class, d -> title.equals(d.getTitle())) != null, "dialog " + title);
        return onEdt(() -> findShowing(JDialog.class, d -> title.equals(d.getTitle())));
    }

    /** The showing message or question of a JOptionPane. */
    static JDialog optionPane() throws Exception {
        waitFor(() -> findShowing(JOptionPane.class, p -> true) != null, "option pane");
        return onEdt(() -> (JDialog)SwingUtilities.getWindowAncestor(findShowing(JOptionPane.class, p -> true)));
    }

    /** The component of the field labelled with a text, as a panel of a form lays them out. */
    static <T extends Component> T field(Container root, String label, Class<T> type) throws Exception {
        return onEdt(() -> {
            JLabel l = find(root, JLabel.class, c -> c.isShowing() && label.equals(c.getText()));
            assertNotNull("label " + label, l);
            Container panel = l.getParent();
            for (int i = 0; i < panel.getComponentCount() - 1; i++)
                if (panel.getComponent(i) == l) return find(panel.getComponent(i + 1), type, c -> true);
            return null;
        });
    }

    static void waitClosed(JDialog dialog) throws Exception {
        waitFor(() -> !dialog.isShowing(), "closing " + dialog.getTitle());
    }

    static AbstractButton button(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        if (button == null) throw new AssertionError("no button " + text);
        return button;
    }

    /** Presses a button later, as a user's click may open a modal dialog. */
    static void press(Container root, String text) throws Exception {
        AbstractButton button = onEdt(() -> button(root, text));
        // Save and Save As enable their buttons from their own thread, the model last
        waitFor(() -> button.getModel().isEnabled(), text + " enabled");
        later(button::doClick);
    }

    /** Dispatches a real mouse event to a component. */
    static void mouse(Component target, int id, int x, int y, int modifiers, int button, int clicks) throws Exception {
        MouseEvent event = new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, clicks,
                                          button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button);
        onEdt(() -> {
            target.dispatchEvent(event);
            return null;
        });
    }
}
