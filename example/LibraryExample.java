/*
 * Command-line driver for LibraryManager: it reads the library list from the YAML file named by
 * the first argument, downloads the listed jars into the directory named by the second while
 * printing each listener event, then loads the class named by the third argument from those jars
 * and prints which jar supplied it. The calls run in a fixed order: load the YAML, attach the
 * listener, download, then add the jars to the loader before asking it for the class.
 */
import dev.aldavia.librarymanager.CustomURLClassLoader;
import dev.aldavia.librarymanager.Dependency;
import dev.aldavia.librarymanager.DownloadListener;
import dev.aldavia.librarymanager.LibraryManager;
import dev.aldavia.ymlite.config.YmlConfig;

import java.io.File;
import java.net.URL;

/**
 * Example: downloads the libraries of a YAML file and loads a class from them.
 * Usage: java -cp target/librarymanager-1.0.0.jar example/LibraryExample.java libraries.yml libs org.jdom2.Document
 */
public class LibraryExample {
    public static void main(String[] args) throws Exception {
        // Made absolute so that getParentFile is not null when a bare name such as libraries.yml
        // is given.
        File yml = new File(args[0]).getAbsoluteFile();
        LibraryManager manager = new LibraryManager(args[1]);
        manager.loadFromYml(new YmlConfig(yml.getParentFile(), yml.getName()));
        manager.setDownloadListener(new DownloadListener() {
            public void onDownloadStarted(Dependency dependency, long totalBytes) {
                System.out.println("Started " + dependency + " (" + totalBytes + " bytes)");
            }

            public void onDownloadProgress(Dependency dependency, long downloadedBytes, long totalBytes) {
                System.out.println("Progress " + dependency + ": " + downloadedBytes + "/" + totalBytes);
            }

            public void onDownloadCompleted(Dependency dependency) {
                System.out.println("Completed " + dependency);
            }

            public void onDownloadSkipped(Dependency dependency) {
                System.out.println("Skipped " + dependency);
            }
        });
        manager.downloadLibraries();
        System.out.println("Classpath: " + manager.getClasspath());

        // The platform class loader as parent, so the class can only come from the downloaded jars.
        CustomURLClassLoader loader = new CustomURLClassLoader(new URL[0], ClassLoader.getPlatformClassLoader());
        manager.loadLibraries(loader);
        // Throws ClassNotFoundException, which main passes on, when no added jar holds the class.
        Class<?> loaded = loader.loadClass(args[2]);
        System.out.println("Loaded " + loaded.getName() + " from " + loaded.getProtectionDomain().getCodeSource().getLocation());
    }
}
