// Stand-in for the ymlite library (dev.aldavia.ymlite), written for this project: only the members
// that library manager calls. The YAML reading and writing is handed on to SnakeYAML.
package dev.aldavia.ymlite.config;

import dev.aldavia.ymlite.node.YmlNode;
import dev.aldavia.ymlite.node.YmlNodes;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A YAML file and its tree of nodes.
 */
public class YmlConfig {
    private final File file;
    private final YmlNodes loadedNodes = new YmlNodes();

    /**
     * Opens the YAML file folder/fileName, reading it when it exists.
     *
     * @param folder   The folder of the file.
     * @param fileName The file's name.
     */
    public YmlConfig(File folder, String fileName) {
        this.file = new File(folder, fileName);
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Node root = new Yaml().compose(reader);
                if (root != null) {
                    read(root, loadedNodes);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * @return The YAML file.
     */
    public File getFile() {
        return file;
    }

    /**
     * @return The top-level nodes.
     */
    public YmlNodes getLoadedNodes() {
        return loadedNodes;
    }

    /**
     * Sets a value, creating the nodes on the way.
     *
     * @param path  Dot-separated keys, e.g. "dependencies.0.groupId".
     * @param value The value.
     */
    public void set(String path, Object value) {
        YmlNodes current = loadedNodes;
        YmlNode node = null;
        for (String name : path.split("\\.")) {
            node = current.getByName(name);
            if (node == null) {
                node = new YmlNode(name);
                current.add(node);
            }
            current = node.getChildren();
        }
        node.setValue(value);
    }

    /**
     * Writes the tree to the file as block-style YAML.
     *
     * @throws IOException If the file cannot be written.
     */
    public void save() throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toMap(loadedNodes), writer);
        }
    }

    private static void read(Node node, YmlNodes into) {
        if (node instanceof MappingNode) {
            for (NodeTuple tuple : ((MappingNode) node).getValue()) {
                add(into, ((ScalarNode) tuple.getKeyNode()).getValue(), tuple.getValueNode());
            }
        } else if (node instanceof SequenceNode) {
            List<Node> items = ((SequenceNode) node).getValue();
            for (int i = 0; i < items.size(); i++) {
                add(into, String.valueOf(i), items.get(i));
            }
        }
    }

    private static void add(YmlNodes into, String name, Node valueNode) {
        YmlNode child = new YmlNode(name);
        if (valueNode instanceof ScalarNode) {
            child.setValue(((ScalarNode) valueNode).getValue());
        } else {
            read(valueNode, child.getChildren());
        }
        into.add(child);
    }

    private static Map<String, Object> toMap(YmlNodes nodes) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (YmlNode node : nodes) {
            map.put(node.getName(), node.getChildren().iterator().hasNext() ? toMap(node.getChildren()) : node.getValue());
        }
        return map;
    }
}
