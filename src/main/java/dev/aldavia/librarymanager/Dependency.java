package dev.aldavia.librarymanager;

import java.io.File;
import java.util.Objects;

/**
 * The Dependency class identifies one JAR by its Maven coordinates and locates it both in a
 * remote repository and under the local base directory, which mirrors the Maven repository layout.
 */
public class Dependency {
    private final String groupId;
    private final String artifactId;
    private final String version;
    private final String classifier;

    /**
     * Constructs a Dependency from its Maven coordinates.
     *
     * @param groupId    The group ID, e.g. "org.jdom".
     * @param artifactId The artifact ID, e.g. "jdom2".
     * @param version    The version, e.g. "2.0.6.1".
     * @param classifier The classifier, e.g. "natives-linux", or null when there is none.
     */
    public Dependency(String groupId, String artifactId, String version, String classifier) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
        this.classifier = classifier;
    }

    /**
     * @return The group ID.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @return The artifact ID.
     */
    public String getArtifactId() {
        return artifactId;
    }

    /**
     * @return The version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return The classifier, or null when there is none.
     */
    public String getClassifier() {
        return classifier;
    }

    /**
     * Builds the URL of this dependency's JAR in a repository.
     *
     * @param repositoryUrl The repository's base URL, ending with '/'.
     * @return The full URL of the JAR.
     */
    public String getJarUrl(String repositoryUrl) {
        return repositoryUrl + getRelativePath("/");
    }

    /**
     * Builds the path of this dependency's JAR under a local base directory.
     *
     * @param baseDir The base directory where libraries are stored.
     * @return The local path of the JAR.
     */
    public String getLocalPath(String baseDir) {
        return baseDir + File.separator + getRelativePath(File.separator);
    }

    private String getRelativePath(String separator) {
        String fileName = artifactId + "-" + version + (classifier != null ? "-" + classifier : "") + ".jar";
        return String.join(separator, groupId.replace(".", separator), artifactId, version, fileName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dependency)) return false;
        Dependency that = (Dependency) o;
        return Objects.equals(groupId, that.groupId)
                && Objects.equals(artifactId, that.artifactId)
                && Objects.equals(version, that.version)
                && Objects.equals(classifier, that.classifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, artifactId, version, classifier);
    }

    @Override
    public String toString() {
        return groupId + ":" + artifactId + ":" + version + (classifier != null ? ":" + classifier : "");
    }
}
