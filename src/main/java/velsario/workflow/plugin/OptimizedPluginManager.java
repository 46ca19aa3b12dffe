package velsario.workflow.plugin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import make.io.Streams;
import make.mime.MIMEUtil;
import make.mime.Message;
import make.mime.MultiPartDecoder;
import make.mime.URLConnectionMessage;
import make.util.Debug;

/**
 * This is an optimized plugin manager implementation. All plugins are
 * loaded in one multipart response that is split into its parts.
 */
public class OptimizedPluginManager extends AbstractPluginManager {

    /**
     * Creates a new plug-in manager.
     *
     * @param base the root document base.
     * @param docbase the document base used to load images.
     * @param realm default realm for this manager.
     * @param vendor default vendor for this manager.
     * @param owner default owner for this manager.
     * @throws MalformedURLException if no valid URL could be assembled
     *                               from the specified parameters.
     */
    public OptimizedPluginManager(URL base, URL docbase, String realm,
                                  String vendor, String owner)
                                  throws MalformedURLException {
        super(base, docbase, realm, vendor, owner);
    }

    /**
     * @inheritDoc
     */
    public void reload() throws IOException {
        // One request returns all plug-ins, each split into parts in a multipart response.
        URL url = new URL(base, "workflow_modinfo.pl?page=all_info_icon&owner="
                            + owner + "&vendor=" + vendor + "&realm="
                            + realm);

        URLConnection conn = url.openConnection();
        URLConnectionMessage message = new URLConnectionMessage(conn);

        MultiPartDecoder decoder = new MultiPartDecoder(message);
        Map readers = new HashMap();
        Map icons = new HashMap();

        while (decoder.hasMoreParts()) {
            Message part = decoder.nextPart();
            // The Content-Id has the form "module.type". Splitting at the last dot lets module
            // names contain dots: "a.b.info" gives module "a.b" and type "info". Ids without a dot
            // and unknown types are skipped.
            String contentId = part.getHeader("Content-Id");

            int pos = contentId.lastIndexOf('.');
            if (pos == -1) {
                continue;
            }

            String module = contentId.substring(0, pos);
            String type = contentId.substring(pos+1);

            if (type.equals("info")) {
                readers.put(module, MIMEUtil.getReader(part));
            } else if (type.equals("icon")) {
                StringBuffer iconUrl = new StringBuffer();

                // The icon part's body is an icon URL, which is resolved against docbase.
                Streams.append(iconUrl, new InputStreamReader(part.getInputStream()));

                URL imgurl = new URL(docbase, new String(iconUrl));
                icons.put(module, new ImageIcon(imgurl));
            }
        }

        // Pairing happens after all parts are read, so it does not matter whether a module's icon
        // part comes before or after its info part.
        Iterator iter = readers.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String name = (String)entry.getKey();
            Reader r = (Reader)entry.getValue();
            Icon icon = (Icon)icons.get(name);
            Plugin plugin = null;

            try {
                plugin = readPlugin(r, icon);
            } catch (Exception e) {
                Debug.report(e, "while loading plugin " + name);
            }

            // A failed or empty plug-in is removed under its module name. A loaded one is stored
            // under its name attribute, which may differ. Plug-ins absent from the response stay
            // cached.
            if (plugin == null) {
                plugins.remove(name);
            } else {
                plugins.put(plugin.getName(), plugin);
            }
        }
    }
}
