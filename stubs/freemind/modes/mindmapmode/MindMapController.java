/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes.mindmapmode;

import freemind.controller.Controller;
import freemind.main.FreeMindMain;
import freemind.main.XMLElement;
import freemind.modes.MindMap;
import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.modes.NodeAdapter;
import freemind.modes.attributes.Attribute;
import freemind.view.mindmapview.NodeView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sellevo.SciPloreUtils;
import sellevo.SellevoAttributes;

/**
 * Edits one map: selection, insertion, removal and change of nodes (each reported to the map's
 * tree model listeners and to the node selection listeners), and saving and opening the map.
 */
public class MindMapController implements ModeController {
    private final Controller controller;
    private final MindMapMapModel map;
    private final List<NodeSelectionListener> listeners = new ArrayList<NodeSelectionListener>();
    private MindMapNode selected;
    private Action addMonitoringAction;
    private Action[] monitoringActions = {};
    private Action[] importActions = {};

    public MindMapController(Controller controller) {
        this.controller = controller;
        controller.setModeController(this);
        map = new MindMapMapModel(this);
        MindMapNodeModel root = new MindMapNodeModel(getFrame(), map);
        root.setText("New Mindmap");
        map.setRoot(root);
    }

    public Controller getController() {
        return controller;
    }

    public MindMap getMap() {
        return map;
    }

    public FreeMindMain getFrame() {
        return controller.getFrame();
    }

    public URL getResource(String name) {
        return getFrame().getResource(name);
    }

    /**
     * Gives back the id unchanged, unlike FreeMind, which looks up the localized resource text for
     * that id.
     */
    public String getText(String textId) {
        return textId;
    }

    public MindMapNode getSelected() {
        return selected;
    }

    /**
     * Builds a new NodeView around the node on each call, unlike FreeMind, which returns the view
     * already shown for that node in the map view.
     */
    public NodeView getNodeView(MindMapNode node) {
        return new NodeView(node);
    }

    public void registerNodeSelectionListener(NodeSelectionListener listener) {
        listeners.add(listener);
    }

    public void select(MindMapNode node) {
        if (selected != null)
            for (NodeSelectionListener listener : listeners)
                listener.onDeselectHook(getNodeView(selected));
        selected = node;
        if (node != null)
            for (NodeSelectionListener listener : listeners)
                listener.onSelectHook(getNodeView(node));
    }

    public void insertNodeInto(MindMapNode newChild, MindMapNode parent, int index) {
        map.insertNodeInto(newChild, parent, index);
    }

    public MindMapNode addNewNode(MindMapNode parent, int index, boolean left) {
        MindMapNodeModel node = new MindMapNodeModel(getFrame(), map);
        node.setLeft(left);
        insertNodeInto(node, parent, index);
        return node;
    }

    public void deleteNode(MindMapNode node) {
        if (selected == node)
            select(node.getParentNode());
        map.removeNodeFromParent(node);
    }

    public void nodeChanged(MindMapNode node) {
        map.nodeChanged(node);
        if (node == selected)
            UpdateMonitoringActions();
        for (NodeSelectionListener listener : listeners)
            listener.onUpdateNodeHook(node);
    }

    /** The add action is enabled off monitoring nodes, the others on them. */
    public void setMonitoringActions(Action addAction, Action... onMonitoringNode) {
        addMonitoringAction = addAction;
        monitoringActions = onMonitoringNode;
        UpdateMonitoringActions();
    }

    /** These actions are enabled while a node is selected. */
    public void setImportActions(Action... actions) {
        importActions = actions;
        UpdateImportActions();
    }

    public void UpdateMonitoringActions() {
        boolean monitoring = SciPloreUtils.isMonitoringNode(selected);
        if (addMonitoringAction != null)
            addMonitoringAction.setEnabled(!monitoring);
        for (Action action : monitoringActions)
            action.setEnabled(monitoring);
    }

    public void UpdateImportActions() {
        for (Action action : importActions)
            action.setEnabled(selected != null);
    }

    public void UpdateReferenceActions() {
        // the stand-in has no reference actions
    }

    public void save(File file) throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element mapElement = document.createElement("map");
            mapElement.setAttribute("version", "0.9.0");
            document.appendChild(mapElement);
            saveNode(document, mapElement, map.getRootNode());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e);
        }
        map.setFile(file);
        for (NodeSelectionListener listener : listeners)
            listener.onSaveNode(map.getRootNode());
    }

    private void saveNode(Document document, Element parentElement, MindMapNode node) {
        Element element = document.createElement("node");
        parentElement.appendChild(element);
        element.setAttribute("TEXT", node.getText());
        if (node.getLink() != null)
            element.setAttribute("LINK", node.getLink());
        if (node.isFolded())
            element.setAttribute("FOLDED", "true");
        if (node.isLeft())
            element.setAttribute("POSITION", "left");
        ((NodeAdapter) node).getSELLEVOAttributes().saveToXML(new XMLElement(element));
        for (Attribute attribute : node.getAttributes().getAttributes()) {
            Element attributeElement = document.createElement("attribute");
            attributeElement.setAttribute("NAME", attribute.getName());
            attributeElement.setAttribute("VALUE", attribute.getValue());
            element.appendChild(attributeElement);
        }
        for (MindMapNode child : node.getChildren())
            saveNode(document, element, child);
    }

    /** Opens the map saved in file in place of the current one. */
    public void load(File file) throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            Element rootElement = (Element) document.getDocumentElement().getElementsByTagName("node").item(0);
            select(null);
            map.setRoot(loadNode(rootElement));
            map.setFile(file);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    private MindMapNodeModel loadNode(Element element) {
        MindMapNodeModel node = new MindMapNodeModel(getFrame(), map);
        NamedNodeMap xmlAttributes = element.getAttributes();
        for (int i = 0; i < xmlAttributes.getLength(); i++) {
            String name = xmlAttributes.item(i).getNodeName();
            String value = xmlAttributes.item(i).getNodeValue();
            if (name.equals("TEXT"))
                node.setText(value);
            else if (name.equals("LINK"))
                node.setLink(value);
            else if (name.equals("FOLDED"))
                node.setFolded(Boolean.parseBoolean(value));
            else if (name.equals("POSITION"))
                node.setLeft(value.equals("left"));
            else
                SellevoAttributes.loadFromXML(name, value, node);
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equals("attribute")) {
                Element attribute = (Element) child;
                node.getAttributes().addRow(new Attribute(attribute.getAttribute("NAME"), attribute.getAttribute("VALUE")));
            } else if (child.getNodeName().equals("node")) {
                node.insert(loadNode((Element) child), node.getChildCount());
            }
        }
        return node;
    }
}
