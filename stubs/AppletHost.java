/*
 * STAND-IN for the browser's Java plug-in, the host of the applet, which no browser offers any
 * more. It gives VelsarioGrid the page's <param> values (as name=value arguments), a document
 * and code base (the cgibase, unless documentbase= is given) and an AppletContext whose
 * showDocument prints the URL a browser would go to; it calls init() and start(), shows the
 * window, and calls stop() and destroy() when the window is closed.
 *
 *   java -cp target/classes stubs/AppletHost.java cgibase=http://localhost:8080/cgi-bin/ workflow-id=demo
 */
package stubs;

import velsario.workflow.VelsarioGrid;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    public final Map<String, String> parameters = new HashMap<>();
    public final URL documentBase;
    public final JFrame frame = new JFrame("Velsario workflow grid");
    public final VelsarioGrid applet = new VelsarioGrid();
    boolean active;

    public static void main(String[] args) throws MalformedURLException {
        new AppletHost(args).start();
    }

    public AppletHost(String... args) throws MalformedURLException {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("not name=value: " + arg);
            }
            parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        documentBase = new URL(parameters.getOrDefault("documentbase", parameters.get("cgibase")));
        applet.setStub(this);
        frame.getContentPane().add(applet);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                active = false;
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
    }

    /** Runs the applet as a browser does: init(), start(), then the window is shown. */
    public void start() {
        applet.init();
        applet.start();
        active = true;
        frame.setSize(1000, 700);
        frame.setVisible(true);
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext: a browser would go to the shown document

    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.<Applet>singletonList(applet));
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
