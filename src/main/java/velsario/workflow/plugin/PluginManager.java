package velsario.workflow.plugin;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

/**
 * This is the interface to read a list of plugins from some server
 * or another source.
 */
public interface PluginManager {

    /**
     * Forces a reload of all plugins from the server.
     *
     * @throws IOException on any I/O error.
     */
    public void reload() throws IOException;


    /**
     * Returns the vendor of these plugins.
     *
     * @return the vendor name.
     */
    public String getVendor();

    /**
     * Returns the realm of this workflow.
     *
     * @return the realm name.
     */
    public String getRealm();



    /**
     * Returns the name of the owner of these plugins.
     *
     * @return the owner name.
     */
    public String getOwner();

    /**
     * Returns the plugin with the specified name.
     *
     * @param name the name of the plugin.
     *
     * @return the <code>Plugin</code> or <code>null</code> if
     *         there's no plugin with the specified name.
     */
    public Plugin getPlugin(String name);

    /**
     * Returns a list of all plugins.
     *
     * @return a <code>Collection</code>.
     */
    public Collection getPlugins();

    /**
     * Returns the named list.
     *
     * @param plugin the name of the plugin to which this list belongs to.
     * @param name the name of the list.
     * @param lang the language identifier.
     * @return a <code>List</code> or a <code>Map</code> depending on the
     *         format of the underlying data.
     * @throws IOException on any I/O error.
     */
    public Object getList(String plugin, String name, Locale lang) throws IOException;
}
