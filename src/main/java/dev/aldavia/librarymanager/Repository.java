package dev.aldavia.librarymanager;

/**
 * The Repository class represents a Maven repository, defined by its URL.
 * It is used by the LibraryManager to locate and download dependencies.
 */
public class Repository {
    private final String repositoryUrl;

    /**
     * Constructs a Repository with the specified URL.
     *
     * @param repositoryUrl The base URL of the repository. If it doesn't end with '/',
     *                      a '/' is appended.
     */
    public Repository(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl.endsWith("/") ? repositoryUrl : repositoryUrl + "/";
    }

    /**
     * Retrieves the repository's base URL.
     *
     * @return The base URL of the repository.
     */
    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    @Override
    public String toString() {
        return repositoryUrl;
    }
}
