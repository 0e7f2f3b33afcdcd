package dev.aldavia.librarymanager;

import dev.aldavia.librarymanager.filter.Filters;
import dev.aldavia.librarymanager.platform.PlatformSubstitutor;
import dev.aldavia.ymlite.config.YmlConfig;
import dev.aldavia.ymlite.node.YmlNode;
import dev.aldavia.ymlite.node.YmlNodes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

/**
 * The LibraryManager class is responsible for managing the lifecycle of library downloads
 * from given repositories.
 * It reads repositories and dependencies from a YAML configuration, resolves platform-specific
 * dependencies, downloads missing JARs, and builds a classpath for use with a custom URLClassLoader.
 */
public class LibraryManager {
    private final List<Repository> repositories;
    private final Set<Dependency> dependencies;
    private final String baseDir;
    private final PlatformSubstitutor platformSubstitutor;
    private DownloadListener downloadListener;

    /**
     * Constructs a LibraryManager with the specified base directory and platform substitutor.
     *
     * @param baseDir              The base directory where libraries will be stored.
     * @param platformSubstitutor  The PlatformSubstitutor instance to handle platform-specific dependencies.
     */
    public LibraryManager(String baseDir, PlatformSubstitutor platformSubstitutor) {
        this.baseDir = baseDir;
        this.repositories = new ArrayList<>();
        this.dependencies = new HashSet<>();
        this.platformSubstitutor = platformSubstitutor;
    }

    /**
     * Constructs a LibraryManager with the specified base directory and the current platform.
     *
     * @param baseDir The base directory where libraries will be stored.
     */
    public LibraryManager(String baseDir) {
        this(baseDir, new PlatformSubstitutor());
    }

    /**
     * Retrieves the base directory for library storage.
     *
     * @return the base directory.
     */
    public String getBaseDir() {
        return baseDir;
    }

    /**
     * Registers a listener to receive download events.
     *
     * @param listener download listener.
     */
    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Loads repositories and dependencies from a YAML configuration.
     *
     * @param yamlConfig The YmlConfig instance containing repository and dependency information.
     */
    public void loadFromYml(YmlConfig yamlConfig) {
        YmlNodes loadedNodes = yamlConfig.getLoadedNodes();

        // Load repositories
        YmlNode repositoriesNode = loadedNodes.getByPath("repositories");
        if (repositoriesNode != null) {
            YmlNodes repoNodes = repositoriesNode.getChildren();
            for (YmlNode repoNode : repoNodes) {
                String repoId = repoNode.getName(); // e.g., "maven-central"
                YmlNode urlNode = repoNode.getChildren().getByName("url");
                String repoUrl = urlNode != null ? (String) urlNode.getValue() : null;
                if (repoUrl != null && !repoUrl.isEmpty()) {
                    addRepository(new Repository(repoUrl));
                    System.out.println("Loaded repository: " + repoUrl);
                } else {
                    System.err.println("Repository URL missing for repository ID: " + repoId);
                }
            }
        } else {
            System.err.println("No 'repositories' section found in YAML configuration.");
        }

        // Load dependencies
        YmlNode dependenciesNode = loadedNodes.getByPath("dependencies");
        if (dependenciesNode != null) {
            YmlNodes depNodes = dependenciesNode.getChildren();
            for (YmlNode depNode : depNodes) {
                YmlNode groupIdNode = depNode.getChildren().getByName("groupId");
                YmlNode artifactIdNode = depNode.getChildren().getByName("artifactId");
                YmlNode versionNode = depNode.getChildren().getByName("version");
                YmlNode classifierNode = depNode.getChildren().getByName("classifier");

                String groupId = groupIdNode != null ? (String) groupIdNode.getValue() : null;
                String artifactId = artifactIdNode != null ? (String) artifactIdNode.getValue() : null;
                String version = versionNode != null ? (String) versionNode.getValue() : null;
                String classifier = classifierNode != null ? (String) classifierNode.getValue() : null;

                if (groupId != null && artifactId != null && version != null) {
                    Dependency dependency = new Dependency(groupId, artifactId, version, classifier);
                    dependency = platformSubstitutor.resolveDependency(dependency);
                    addDependency(dependency);
                    System.out.println("Loaded dependency: " + dependency);
                } else {
                    System.err.println("Incomplete dependency information. Skipping dependency.");
                }
            }
        } else {
            System.err.println("No 'dependencies' section found in YAML configuration.");
        }
    }

    public void addRepository(Repository repository) {
        this.repositories.add(repository);
    }

    public void addDefaultRepositories() {
        addRepository(new Repository("https://repo.maven.apache.org/maven2/"));
        addRepository(new Repository("https://repo1.maven.org/maven2/"));
        addRepository(new Repository("https://oss.sonatype.org/content/groups/public/"));
        addRepository(new Repository("https://jfrog.bintray.com/public"));
    }

    public void addDependency(Dependency dependency) {
        this.dependencies.add(dependency);
    }

    public File downloadLibrary(Dependency dependency) {
        System.out.println("Processing dependency: " + dependency);
        String localPath = dependency.getLocalPath(baseDir);
        File jarFile = new File(localPath);

        // Check if dependency is already downloaded
        if (jarFile.exists()) {
            System.out.println("Already downloaded: " + dependency);
            if (downloadListener != null) {
                downloadListener.onDownloadSkipped(dependency);
            }
            return jarFile;
        }

        // Try each repository until the JAR is found and successfully downloaded
        for (Repository repo : repositories) {
            System.out.println("Checking repository: " + repo.getRepositoryUrl());
            String jarUrl = dependency.getJarUrl(repo.getRepositoryUrl());
            System.out.println("Trying jar url " + jarUrl);
            if (jarExists(jarUrl)) {
                System.out.println("Downloading: " + dependency + " from " + repo.getRepositoryUrl());
                try {
                    downloadFile(jarUrl, jarFile, dependency);
                    // After download, verify the file is a non-empty, valid JAR
                    if (isValidJar(jarFile)) {
                        System.out.println("Successfully downloaded: " + dependency);
                        if (downloadListener != null) {
                            downloadListener.onDownloadCompleted(dependency);
                        }
                        return jarFile;
                    } else {
                        System.err.println("Downloaded file is not a valid JAR, deleting: " + jarFile.getAbsolutePath());
                        jarFile.delete(); // Delete invalid/corrupt file
                    }
                } catch (IOException e) {
                    System.err.println("Error downloading " + dependency + " from " + repo.getRepositoryUrl() + ": " + e.getMessage());
                    jarFile.delete(); // Delete potentially corrupt file
                }
            } else {
                System.out.println("JAR not found: " + dependency + " in repository " + repo.getRepositoryUrl());
            }
        }

        System.out.println("Could not find: " + dependency + " in any repository. Local path would be: " + localPath);
        return null;
    }

    /**
     * Downloads all libraries defined as dependencies.
     * <p>
     * For each dependency, it checks if the JAR already exists in the base directory.
     * If not, it searches through the list of repositories to find and download the JAR.
     * Additionally, it verifies that each downloaded file is a valid JAR.
     *
     * @throws IOException if any dependency fails to download.
     */
    public void downloadLibraries(Filters filters) throws IOException {
        if (filters == null) {
            filters = new Filters();
        }
        System.out.println("Starting library download process.");
        List<Dependency> failedDependencies = new ArrayList<>();

        for (Dependency dependency : this.dependencies) {
            // Skip processing if the dependency is not allowed
            if (!filters.isAllowed(dependency)) {
                continue;
            }

            // Ensure the dependency checks are executed
            File jarFile = downloadLibrary(dependency);
            if (jarFile == null) {
                failedDependencies.add(dependency);
            }
        }

        if (!failedDependencies.isEmpty()) {
            StringBuilder errorMsg = new StringBuilder("Failed to download the following dependencies:\n");
            for (Dependency failedDep : failedDependencies) {
                errorMsg.append("- ").append(failedDep).append("\n");
            }
            throw new IOException(errorMsg.toString());
        }

        System.out.println("Library download process completed successfully.");
    }

    public void downloadLibraries() throws IOException {
        downloadLibraries(null);
    }

    /**
     * Generates a classpath string from the downloaded dependencies.
     *
     * @return A classpath string containing all dependency JAR paths, separated by File.pathSeparator.
     */
    public String getClasspath() {
        StringBuilder classpath = new StringBuilder();
        for (Dependency dep : dependencies) {
            String localPath = dep.getLocalPath(this.baseDir);
            classpath.append(localPath).append(File.pathSeparator);
        }
        return classpath.toString();
    }

    /**
     * Loads all dependencies into the specified URLClassLoader.
     * <p>
     * Adds each JAR file to the ClassLoader's URL list, making the libraries available at runtime.
     *
     * @param classLoader The URLClassLoader to which dependency JARs will be added.
     * @throws IOException If an error occurs while adding a JAR to the ClassLoader.
     */
    public void loadLibraries(ClassLoader classLoader) throws IOException {
        if (!(classLoader instanceof CustomURLClassLoader)) {
            throw new IllegalArgumentException("ClassLoader must be an instance of URLClassLoader");
        }

        CustomURLClassLoader urlClassLoader = (CustomURLClassLoader) classLoader;

        for (Dependency dep : dependencies) {
            String localPath = dep.getLocalPath(this.baseDir);
            File jarFile = new File(localPath);
            if (jarFile.exists()) {
                URL jarUrl = jarFile.toURI().toURL();
                urlClassLoader.addURL(jarUrl); // Make accessible at runtime
            } else {
                System.err.println("JAR not found for dependency: " + dep);
            }
        }
    }

    // --- Helper Methods ---

    private void downloadFile(String fileURL, File destination, Dependency dependency) throws IOException {
        File parent = destination.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("Failed to create directories: " + parent.getAbsolutePath());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " downloading " + fileURL);
            }
            long totalBytes = connection.getContentLengthLong();
            if (downloadListener != null) {
                downloadListener.onDownloadStarted(dependency, totalBytes);
            }
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream fileOutputStream = new FileOutputStream(destination)) {
                byte[] dataBuffer = new byte[8192];
                int bytesRead;
                long downloaded = 0;
                while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                    fileOutputStream.write(dataBuffer, 0, bytesRead);
                    downloaded += bytesRead;
                    if (downloadListener != null && totalBytes > 0) {
                        downloadListener.onDownloadProgress(dependency, downloaded, totalBytes);
                    }
                }
            }
        } catch (IOException e) {
            throw new IOException("Failed to download " + fileURL, e);
        } finally {
            connection.disconnect();
        }
    }

    private boolean isValidJar(File file) {
        if (!file.exists() || file.length() == 0) {
            return false;
        }
        try (ZipFile zf = new ZipFile(file)) {
            return zf.size() >= 0;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean jarExists(String jarUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(jarUrl).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int responseCode = connection.getResponseCode();
            String contentType = connection.getContentType();
            connection.disconnect();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }

            // Ensure it's not an HTML page
            return contentType == null || !contentType.startsWith("text/html");
        } catch (IOException e) {
            return false;
        }
    }
}
