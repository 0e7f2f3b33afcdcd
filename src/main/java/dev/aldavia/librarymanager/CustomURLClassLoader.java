package dev.aldavia.librarymanager;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A URLClassLoader whose addURL is public, so that LibraryManager can add downloaded JARs to it.
 */
public class CustomURLClassLoader extends URLClassLoader {

    /**
     * Constructs a CustomURLClassLoader.
     *
     * @param urls   The URLs to load classes and resources from first.
     * @param parent The parent class loader.
     */
    public CustomURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
     * Appends a URL to the list of URLs to search for classes and resources.
     *
     * @param url The URL to add.
     */
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }
}
