package dev.aldavia.librarymanager;

import dev.aldavia.ymlite.config.YmlConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

/**
 * The PomToYmlConverter class is responsible for converting Maven POM files
 * into a structured YAML configuration format. It extracts properties,
 * repositories, and dependencies from the POM and organizes them in a YAML file
 * that can be easily consumed by other applications or libraries.
 */
public class PomToYmlConverter {
    private final File pomFile; // Path to the Maven POM file.
    private final YmlConfig yamlConfig; // YmlConfig instance to manage the output YAML file.
    private final Map<String, String> propertiesMap; // Map to store property definitions from the POM.

    /**
     * Constructs a PomToYmlConverter to convert the given POM file to YAML.
     *
     * @param pomFile    The POM file to be converted.
     * @param yamlConfig The YmlConfig instance for managing the output YAML file.
     */
    public PomToYmlConverter(File pomFile, YmlConfig yamlConfig) {
        this.pomFile = pomFile;
        this.yamlConfig = yamlConfig;
        this.propertiesMap = new HashMap<>();
    }

    /**
     * Performs the conversion from POM to YAML.
     * It extracts properties, repositories, and dependencies from the POM,
     * and saves the structured data into the YAML configuration.
     *
     * @throws Exception If there is an error during parsing or saving the YAML.
     */
    public void convert() throws Exception {
        // Initialize the SAX parser for reading the XML.
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities or DTDs.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = builder.build(this.pomFile);
        Element root = document.getRootElement();

        // Extract namespace to handle XML elements correctly.
        Namespace namespace = root.getNamespace();

        // Parse properties, repositories, and dependencies from the POM.
        parseProperties(root, namespace);
        parseRepositories(root, namespace);
        parseDependencies(root, namespace);

        // Save the structured data into the YAML configuration file.
        yamlConfig.save();
        System.out.println("YAML configuration generated at: " + yamlConfig.getFile().getAbsolutePath());
    }

    /**
     * Parses the `<properties>` section from the POM and stores key-value pairs
     * in a map for later substitution.
     *
     * @param root The root element of the POM.
     * @param ns   The namespace used in the POM file.
     */
    private void parseProperties(Element root, Namespace ns) {
        Element propertiesElement = root.getChild("properties", ns);
        if (propertiesElement != null) {
            List<Element> elements = propertiesElement.getChildren();
            for (Element element : elements) {
                String name = element.getName();
                String value = element.getTextTrim();
                if (value != null && !value.isEmpty()) {
                    propertiesMap.put(name, value);
                    System.out.println("Loaded property: " + name + " = " + value);
                } else {
                    System.err.println("Property value missing for: " + name);
                }
            }
        } else {
            System.err.println("No 'properties' section found in POM.");
        }
    }

    /**
     * Parses the `<repositories>` section from the POM and adds the repository URLs
     * to the YAML configuration.
     *
     * @param root The root element of the POM.
     * @param ns   The namespace used in the POM file.
     */
    private void parseRepositories(Element root, Namespace ns) {
        Element repositoriesElement = root.getChild("repositories", ns);
        if (repositoriesElement != null) {
            List<Element> elements = repositoriesElement.getChildren("repository", ns);
            for (Element element : elements) {
                String repoId = element.getChildText("id", ns);
                String repoUrl = element.getChildText("url", ns);
                if (repoUrl != null && !repoUrl.isEmpty()) {
                    String repoPath = "repositories." + repoId;
                    yamlConfig.set(repoPath + ".url", repoUrl);
                    System.out.println("Added repository to YAML: " + repoPath + " = " + repoUrl);
                } else {
                    System.err.println("Repository URL missing for repository ID: " + repoId);
                }
            }
        } else {
            System.err.println("No 'repositories' section found in POM.");
        }
    }

    /**
     * Parses the `<dependencies>` section from the POM and adds each dependency
     *(including groupId, artifactId, and version) to the YAML configuration.
     * It also resolves properties in version strings using the propertiesMap.
     *
     * @param root The root element of the POM.
     * @param ns   The namespace used in the POM file.
     */
    private void parseDependencies(Element root, Namespace ns) {
        Element dependenciesElement = root.getChild("dependencies", ns);
        if (dependenciesElement != null) {
            List<Element> elements = dependenciesElement.getChildren("dependency", ns);
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String groupId = element.getChildText("groupId", ns);
                String artifactId = element.getChildText("artifactId", ns);
                String version = element.getChildText("version", ns);

                // Substitute property placeholders in the version string.
                if (version != null && version.contains("${")) {
                    version = substituteProperties(version);
                }

                if (groupId != null && artifactId != null && version != null) {
                    String depPath = "dependencies." + i;
                    yamlConfig.set(depPath + ".groupId", groupId);
                    yamlConfig.set(depPath + ".artifactId", artifactId);
                    yamlConfig.set(depPath + ".version", version);
                    System.out.println("Added dependency to YAML: " + depPath + " = " + groupId + ":" + artifactId + ":" + version);
                } else {
                    System.err.println("Incomplete dependency information. Skipping dependency at index: " + i + "(" + groupId + "." + artifactId + ":" + version + ")");
                }
            }
        } else {
            System.err.println("No 'dependencies' section found in POM.");
        }
    }

    /**
     * Substitutes property placeholders (e.g., `${property.name}`) in a given string
     * with values from the propertiesMap.
     *
     * @param text The string containing property placeholders.
     * @return The string with placeholders replaced by actual property values.
     */
    private String substituteProperties(String text) {
        StringBuilder result = new StringBuilder();
        int start = 0;
        while (true) {
            int open = text.indexOf("${", start);
            if (open == -1) {
                result.append(text.substring(start));
                break;
            }
            int close = text.indexOf("}", open);
            if (close == -1) {
                result.append(text.substring(start));
                break;
            }
            String propName = text.substring(open + 2, close);
            String propValue = propertiesMap.getOrDefault(propName, "${" + propName + "}");
            result.append(text, start, open).append(propValue);
            start = close + 1;
        }
        return result.toString();
    }

    /**
     * Entry point of the program.
     * Expects two arguments: the path to the POM file and the desired output YAML file path.
     *
     * @param args Command-line arguments: <path_to_pom.xml> <output_yaml_path>
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: java PomToYmlConverter <path_to_pom.xml> <output_yaml_path>");
            return;
        }
        File pom = new File(args[0]);
        File yaml = new File(args[1]);

        if (!pom.exists()) {
            System.err.println("POM file does not exist: " + pom.getAbsolutePath());
            return;
        }

        // Initialize the YmlConfig with the specified output file.
        YmlConfig yamlConfig = new YmlConfig(yaml.getAbsoluteFile().getParentFile(), yaml.getName());
        PomToYmlConverter converter = new PomToYmlConverter(pom, yamlConfig);

        try {
            converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Failed to convert POM to YAML.");
        }
    }
}
