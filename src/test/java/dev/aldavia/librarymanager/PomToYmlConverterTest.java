/*
 * Round trip: converts a small POM into libraries.yml, then reads that file with a new YmlConfig
 * and LibraryManager and checks the repository and the resulting classpath.
 */
package dev.aldavia.librarymanager;

import dev.aldavia.ymlite.config.YmlConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PomToYmlConverterTest {

    @TempDir
    Path dir;

    @Test
    void convertedPomIsReadBackByLoadFromYml() throws Exception {
        File pom = dir.resolve("pom.xml").toFile();
        // The POM has three dependencies: one with its version in a property, one with no version,
        // and one with a literal version.
        Files.writeString(pom.toPath(), "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">"
                + "<properties><lib.version>1.10</lib.version></properties>"
                + "<repositories><repository><id>local</id><url>http://localhost:8081/</url></repository></repositories>"
                + "<dependencies>"
                + "<dependency><groupId>org.example</groupId><artifactId>lib</artifactId><version>${lib.version}</version></dependency>"
                + "<dependency><groupId>org.example</groupId><artifactId>managed</artifactId></dependency>"
                + "<dependency><groupId>org.other</groupId><artifactId>tool</artifactId><version>2.0</version></dependency>"
                + "</dependencies></project>");
        new PomToYmlConverter(pom, new YmlConfig(dir.toFile(), "libraries.yml")).convert();

        // A fresh YmlConfig rereads the file, so the checks see what was saved to disk.
        YmlConfig yml = new YmlConfig(dir.toFile(), "libraries.yml");
        LibraryManager manager = new LibraryManager("libs");
        manager.loadFromYml(yml);

        assertEquals("http://localhost:8081/", yml.getLoadedNodes().getByPath("repositories.local.url").getValue());
        String sep = File.separator;
        // The property resolves to 1.10, and the versionless managed dependency is absent. The
        // sets ignore entry order, and split drops the empty string after a trailing separator.
        assertEquals(Set.of("libs" + sep + "org" + sep + "example" + sep + "lib" + sep + "1.10" + sep + "lib-1.10.jar",
                        "libs" + sep + "org" + sep + "other" + sep + "tool" + sep + "2.0" + sep + "tool-2.0.jar"),
                Set.of(manager.getClasspath().split(File.pathSeparator)));
    }
}
