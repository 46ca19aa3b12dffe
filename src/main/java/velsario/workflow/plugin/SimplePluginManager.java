package velsario.workflow.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

import make.util.Debug;

import org.xml.sax.SAXException;

/**
 * This is a simple plugin manager implementation. Each plugin is loaded
 * with its own requests.
 */
public class SimplePluginManager extends AbstractPluginManager {

    /**
     * Creates a new plug-in manager with the default realm, vendor and
     * owner.
     *
     * @param base the root document base.
     * @throws MalformedURLException if no valid URL could be assembled
     *                               from the specified parameters.
     */
    public SimplePluginManager(URL base) throws MalformedURLException {
        // Uses realm "workflow", vendor "velsario" and owner "sys". A null docbase makes images
        // resolve against the server root of base.
        super(base, null, "workflow", "velsario", "sys");
    }

    /**
     * Loads all names of the known plugins from the server.
     * Surrounding whitespace is stripped and empty lines are skipped.
     *
     * @return a <code>List</code> containing the names of all
     *         known plugins.
     * @throws IOException if an I/O error occurred.
     */
    protected List loadPluginNames() throws IOException {
        final URL url = new URL(base, "workflow_modinfo.pl?page=list");
        URLConnection connection = url.openConnection();

        InputStream inputStream;

        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            // When the server supplies a message in this header, it replaces the generic I/O
            // error.
            String errorMsg = connection.getHeaderField("x-velsario-errormsg");

            if (errorMsg == null) {
                throw e;
            }

            throw new IOException(errorMsg);
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        String line;

        final List list = new LinkedList();

        // Surrounding whitespace is trimmed and blank lines are dropped, so every entry is a
        // non-empty name.
        try {
            while ((line = reader.readLine()) != null) {
                String value = line.trim();
                if (value.length() > 0) {
                    list.add(value);
                }
            }
        } finally {
            reader.close();
        }

        return list;
    }

    /**
     * Loads the plug-in with the specified name and its icon from the
     * server.
     *
     * @param name the name of the plug-in.
     * @throws IOException if a read error occurred.
     * @throws SAXException if the plug-in description is no valid XML.
     */
    protected Plugin readPlugin(String name) throws IOException, SAXException {
        ImageIcon icon;

        // A MalformedURLException is an IOException, so an unbuildable icon URL leaves the icon
        // null instead of failing the plug-in.
        try {
            URL iconurl = new URL(base, "workflow_modinfo.pl?page=icon&name="
                    + name);
            icon = new ImageIcon(iconurl);
        } catch (IOException e) {
            /* No icon for this plugin */
            icon = null;
        }

        URL url = new URL(base, "workflow_modinfo.pl?page=info&name=" + name);
        return readPlugin(new InputStreamReader(url.openStream(), "utf-8"), icon);
    }

    /**
     * @inheritDoc
     */
    public void reload() throws IOException {
        // Each listed name is loaded separately. One failure is reported and does not stop the
        // others. A failed plug-in is removed under its listed name, while a loaded one is stored
        // under its name attribute. Names no longer listed stay cached.
        List list = loadPluginNames();

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            String name = (String)iterator.next();
            Plugin plugin = null;

            try {
                plugin = readPlugin(name);
            } catch (Exception e) {
                Debug.report(e, "while loading plugin " + name);
            }

            if (plugin == null) {
                plugins.remove(name);
            } else {
                plugins.put(plugin.getName(), plugin);
            }
        }
    }
}
