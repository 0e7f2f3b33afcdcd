/*
 * Checks that loading YAML through a manager fixed to Linux on ARM64 rewrites the classifier
 * natives for that platform, reading the result back through getClasspath.
 */
package dev.aldavia.librarymanager;

import dev.aldavia.librarymanager.platform.PlatformSubstitutor;
import dev.aldavia.librarymanager.platform.PlatformSubstitutor.Platform;
import dev.aldavia.ymlite.config.YmlConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LibraryManagerTest {

    @TempDir
    Path dir;

    @Test
    void loadFromYmlRewritesNativesClassifierForThePlatform() throws Exception {
        Files.writeString(dir.resolve("libraries.yml"), "repositories:\n  local:\n    url: http://localhost:8081\n"
                + "dependencies:\n  0:\n    groupId: org.lwjgl\n    artifactId: lwjgl\n    version: 3.3.3\n    classifier: natives\n");
        // The platform is given explicitly, so the result does not depend on the machine running
        // the test.
        LibraryManager manager = new LibraryManager("libs", new PlatformSubstitutor(Platform.LINUX_ARM64));
        manager.loadFromYml(new YmlConfig(dir.toFile(), "libraries.yml"));

        String sep = File.separator;
        // The classpath holds one entry, with natives-linux-arm64 in the file name, followed by a
        // path separator.
        assertEquals("libs" + sep + "org" + sep + "lwjgl" + sep + "lwjgl" + sep + "3.3.3" + sep
                + "lwjgl-3.3.3-natives-linux-arm64.jar" + File.pathSeparator, manager.getClasspath());
    }
}
