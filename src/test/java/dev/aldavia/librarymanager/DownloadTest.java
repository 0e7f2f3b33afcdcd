/*
 * Exercises LibraryManager's download and load steps against an HTTP server that each test starts
 * on a free local port. Setup lays out two repositories on disk: an empty one, and a full one
 * holding a real zip for lib and a plain text file under broken's jar name. The empty repository
 * is registered first, so the jars are reachable only past a repository that answers 404 for
 * everything. A listener records events as short strings, which the tests compare as ordered
 * lists.
 */
package dev.aldavia.librarymanager;

import com.sun.net.httpserver.HttpServer;
import dev.aldavia.librarymanager.filter.Filter;
import dev.aldavia.librarymanager.filter.Filters;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Downloads from two Maven-layout repositories served on 127.0.0.1; only the second holds the jars. */
class DownloadTest {

    @TempDir
    Path dir;
    private HttpServer server;
    private LibraryManager manager;
    private final List<String> events = new ArrayList<>();
    private final Dependency lib = new Dependency("org.example", "lib", "1.0", null);
    private final Dependency broken = new Dependency("org.example", "broken", "1.0", null);

    @BeforeEach
    void serveRepository() throws IOException {
        Path repo = dir.resolve("repo");
        Files.createDirectories(repo.resolve("empty"));
        // getLocalPath with the repository directory as base lays the file out the same way the
        // repository URL is built, e.g. full/org/example/lib/1.0/lib-1.0.jar.
        Path jar = Path.of(lib.getLocalPath(repo.resolve("full").toString()));
        Files.createDirectories(jar.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("lib.txt"));
            zip.write("hello".getBytes());
        }
        Path notZip = Path.of(broken.getLocalPath(repo.resolve("full").toString()));
        Files.createDirectories(notZip.getParent());
        // Served with status 200 like any jar, but its content is not a zip.
        Files.writeString(notZip, "not a jar");

        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The leading slash is cut so that the request path resolves inside repo, e.g.
            // /full/org/example/lib/1.0/lib-1.0.jar becomes
            // repo/full/org/example/lib/1.0/lib-1.0.jar.
            Path file = repo.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();

        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        manager = new LibraryManager(dir.resolve("libs").toString());
        manager.addRepository(new Repository(base + "/empty"));
        manager.addRepository(new Repository(base + "/full"));
        manager.addDependency(lib);
        manager.setDownloadListener(new DownloadListener() {
            public void onDownloadStarted(Dependency dependency, long totalBytes) {
                events.add("started " + dependency.getArtifactId());
            }

            public void onDownloadProgress(Dependency dependency, long downloadedBytes, long totalBytes) {
                // Only the final progress call is kept, so the event list does not depend on how
                // the download is split into chunks.
                if (downloadedBytes == totalBytes) events.add("progress " + dependency.getArtifactId());
            }

            public void onDownloadCompleted(Dependency dependency) {
                events.add("completed " + dependency.getArtifactId());
            }

            public void onDownloadSkipped(Dependency dependency) {
                events.add("skipped " + dependency.getArtifactId());
            }
        });
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void downloadLibrariesFetchesAllowedJarsAndSkipsThemTheSecondTime() throws IOException {
        // No repository has the excluded dependency, so it would fail if it were not filtered out.
        manager.addDependency(new Dependency("org.example", "excluded", "1.0", null));
        Filters filters = new Filters(new Filter("excluded", Filter.Field.ARTIFACT_ID, Filter.Action.EXCLUDE));
        manager.downloadLibraries(filters);

        assertEquals(List.of("started lib", "progress lib", "completed lib"), events);
        assertTrue(new File(lib.getLocalPath(manager.getBaseDir())).isFile());

        events.clear();
        // The jar is already on disk, so the expected events are a single skip with no start.
        manager.downloadLibraries(filters);
        assertEquals(List.of("skipped lib"), events);
    }

    @Test
    void failedDownloadsEndInOneIOExceptionAndInvalidJarsAreDeleted() {
        Dependency missing = new Dependency("org.example", "missing", "1.0", null);
        manager.addDependency(missing);
        manager.addDependency(broken);

        // Both the missing and the broken dependency must be reported in one exception, each on
        // its own line such as "- org.example:missing:1.0" followed by a newline, while lib, which
        // downloads, is not named.
        IOException e = assertThrows(IOException.class, () -> manager.downloadLibraries());

        assertTrue(e.getMessage().contains("- " + missing + "\n"));
        assertTrue(e.getMessage().contains("- " + broken + "\n"));
        assertFalse(e.getMessage().contains(lib.toString()));
        // The broken download must be removed from the base directory and never reported as
        // completed.
        assertFalse(new File(broken.getLocalPath(manager.getBaseDir())).exists());
        assertFalse(events.contains("completed broken"));
    }

    @Test
    void loadLibrariesAddsJarsToCustomURLClassLoaderOnly() throws IOException {
        manager.downloadLibraries();
        // With the platform loader as parent, lib.txt can only be found in the added jar;
        // try-with-resources closes the loader.
        try (CustomURLClassLoader loader = new CustomURLClassLoader(new URL[0], ClassLoader.getPlatformClassLoader())) {
            manager.loadLibraries(loader);
            assertNotNull(loader.getResource("lib.txt"));
        }
        assertThrows(IllegalArgumentException.class, () -> manager.loadLibraries(new URLClassLoader(new URL[0])));
    }
}
