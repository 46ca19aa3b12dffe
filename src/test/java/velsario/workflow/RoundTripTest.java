/*
 * Writes workflows through NetWorkflowContainer and reads them back, comparing them with
 * describe(), which turns everything a workflow saves into one sorted string. A modified demo copy
 * is written twice and must read back equal each time. It also checks a shallow DOMUtil clone and
 * the order of a map list fetched through the plugin manager.
 */
package velsario.workflow;

import velsario.workflow.data.Connection;
import velsario.workflow.data.NetWorkflowContainer;
import velsario.workflow.data.Step;
import velsario.workflow.data.Workflow;
import velsario.workflow.plugin.PluginManager;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import make.util.LocalizedString;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

/** Workflows and lists through the server stand-in, as the applet reads and writes them. */
public class RoundTripTest extends AppletFixture {

    /**
     * Keys are the locales as strings, so the default text, stored under a null locale, appears as
     * "null", e.g. {de=Eingang, null=Incoming}. A null LocalizedString gives an empty map, and the
     * TreeMap makes the order independent of the locales' own order.
     */
    static Map<Object, String> texts(LocalizedString s) {
        Map<Object, String> texts = new TreeMap<>();
        if (s != null)
            for (Object locale : s.locales()) texts.put(String.valueOf(locale), s.get((Locale)locale));
        return texts;
    }

    /** Everything a workflow saves, in a comparable form. */
    static String describe(Workflow workflow) {
        StringBuilder d = new StringBuilder(workflow.getId() + texts(workflow.getLabel()) + texts(workflow.getDescription()) + "\n");
        // Steps keyed by id in a TreeMap and parameter names in a TreeSet make two equal workflows
        // give the same string whatever their iteration order.
        Map<String, String> steps = new TreeMap<>();
        for (Object o : workflow.getSteps()) {
            Step step = (Step)o;
            StringBuilder s = new StringBuilder(step.getPluginName() + " " + texts(step.getLabel()) + " @" + step.getColumn()
                                                + "," + step.getRow() + " r" + step.getRotation() + " " + step.getWidth() + "x" + step.getHeight());
            for (Object name : new java.util.TreeSet(step.getParameterNames())) s.append(" " + name + "=" + step.getParameter((String)name));
            for (Iterator i = step.getOutgoingConnections().iterator(); i.hasNext();) {
                Connection c = (Connection)i.next();
                // Each connection reads origin connector, "->", target step id, ".", target
                // connector, e.g. "rejected->3.input".
                s.append(" " + c.getOriginConnector().getName() + "->" + c.getTargetStep().getId() + "." + c.getTargetConnector().getName());
            }
            steps.put(step.getId(), s.toString());
        }
        return d.append(steps).toString();
    }

    @Test
    public void aSavedWorkflowIsListedAndReadsBackEqual() throws Exception {
        PluginManager plugins = plugins();
        NetWorkflowContainer container = new NetWorkflowContainer(new URL(serverBase() + "cgi-bin/"), plugins);
        Workflow workflow = container.read("demo");
        // The copy changes id, description, a step label and gains a connected approve step, so
        // the round trip covers each kind of saved data.
        workflow.setId("copy");
        workflow.setDescription(new LocalizedString("Archives every message that could be passed on, in the folder of its sender.")
                                .put(Locale.GERMAN, "Legt jede weitergeleitete Nachricht ab."));
        workflow.getStep("3").setLabel(new LocalizedString(Locale.GERMAN, "Ablegen"));
        Step approve = new Step(plugins.getPlugin("approve"), 6, 1);
        workflow.addStep(approve);
        approve.setParameter("approver", "u2");
        approve.connect(plugins.getPlugin("approve").getConnector("rejected"), workflow.getStep("3"),
                        plugins.getPlugin("archive").getConnector("input"));
        String before = describe(workflow);
        // the demo's receive step has an unnamed output
        assertTrue(before.contains("1=receive {de=Eingang, null=Incoming} @1,1 r0 1x1 output->2.in"));
        assertTrue(before.contains("approve {de=Freigabe, null=Approval} @6,1 r0 2x1 approver=u2 rejected->3.input"));

        // The second write starts from the workflow read back, so the final check shows that
        // reading and saving again changes nothing.
        container.write(workflow);
        assertTrue(container.list().contains("copy"));
        Workflow back = container.read("copy");
        assertEquals(before, describe(back));
        container.write(back);
        assertEquals(before, describe(container.read("copy")));
    }

    @Test
    public void aShallowCopyOfAnElementKeepsItsAttributeValues() throws Exception {
        Element step = DOMUtil.parse(new StringReader("<step id=\"1\"><label>Notify</label></step>")).getDocumentElement();
        // false gives a shallow clone: attributes stay, the label child does not.
        Element copy = (Element)DOMUtil.cloneNode(DOMUtil.createDocument(), step, false);
        assertEquals("1", copy.getAttribute("id"));
        assertFalse(copy.hasChildNodes());
    }

    @Test
    public void aMapListFromTheServerIsOrderedByItsValues() throws Exception {
        Map approvers = (Map)plugins().getList("approve", "approvers", Locale.ENGLISH);
        // Keys follow the ordering of their values, the display names, which puts u3 before u2 and
        // u1.
        assertEquals(List.of("u3", "u2", "u1"), new ArrayList(approvers.keySet()));
        assertEquals("Zoe Carter", approvers.get("u1"));
    }
}
