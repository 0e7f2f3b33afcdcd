// Stand-in for the ymlite library (dev.aldavia.ymlite), written for this project: only the members
// that library manager calls.
package dev.aldavia.ymlite.node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered child nodes of a YAML section.
 */
public class YmlNodes implements Iterable<YmlNode> {
    private final List<YmlNode> nodes = new ArrayList<>();

    /**
     * Appends a node.
     *
     * @param node The node to add.
     */
    public void add(YmlNode node) {
        nodes.add(node);
    }

    /**
     * @param name The key of a direct child.
     * @return The child with that key, or null.
     */
    public YmlNode getByName(String name) {
        for (YmlNode node : nodes) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * @param path Dot-separated keys, e.g. "repositories.central.url".
     * @return The node at that path, or null.
     */
    public YmlNode getByPath(String path) {
        YmlNodes current = this;
        YmlNode node = null;
        for (String name : path.split("\\.")) {
            node = current.getByName(name);
            if (node == null) {
                return null;
            }
            current = node.getChildren();
        }
        return node;
    }

    @Override
    public Iterator<YmlNode> iterator() {
        return nodes.iterator();
    }
}
