/*
 * Rewrites dependencies whose classifier is exactly "natives" into a platform-specific classifier.
 * The platform is either passed in or detected from the JVM's os.name and os.arch properties.
 * resolveDependency returns every other dependency as the same instance, unchanged.
 */
package dev.aldavia.librarymanager.platform;

import dev.aldavia.librarymanager.Dependency;

public class PlatformSubstitutor {

    private final Platform currentPlatform;


    public PlatformSubstitutor(Platform platform) {
        this.currentPlatform = platform;
    }

    public PlatformSubstitutor() {
        this(determinePlatform());
    }

    public Dependency resolveDependency(Dependency dependency) {
        String classifier = dependency.getClassifier();

        // For example, on 64-bit ARM Linux the classifier "natives" becomes "natives-linux-arm64";
        // a null classifier, or one that already has a suffix, is left as it is.
        if ("natives".equals(classifier)) {
            classifier = "natives-" + currentPlatform.getSuffix();

            // A new Dependency is built rather than changing the argument.
            return new Dependency(
                    dependency.getGroupId(),
                    dependency.getArtifactId(),
                    dependency.getVersion(),
                    classifier
            );
        }

        return dependency;
    }

    public static Platform determinePlatform() {
        // Both properties are lower-cased so the substring checks below ignore case.
        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("os.arch").toLowerCase();

        if (os.contains("win")) {
            if (arch.contains("aarch64") || arch.contains("arm64")) return Platform.WINDOWS_ARM64;
            return Platform.WINDOWS;
        }
        if (os.contains("mac")) {
            if (arch.contains("aarch64") || arch.contains("arm64")) return Platform.MACOS_ARM64;
            return Platform.MACOS;
        }
        if (os.contains("nux") || os.contains("nix")) {
            if (arch.contains("aarch64") || arch.contains("arm64")) return Platform.LINUX_ARM64;
            // This test must come after the arm64 test, since "arm64" also contains "arm"; an
            // os.arch such as "arm" lands here.
            if (arch.contains("arm")) return Platform.LINUX_ARM32;
            return Platform.LINUX;
        }

        // Unrecognised systems map to UNKNOWN, whose suffix gives the classifier
        // "natives-unknown".
        return Platform.UNKNOWN;
    }

    public enum Platform {
        WINDOWS("windows"),
        WINDOWS_ARM64("windows-arm64"),

        MACOS("macos"),
        MACOS_ARM64("macos-arm64"),

        LINUX("linux"),
        LINUX_ARM64("linux-arm64"),
        LINUX_ARM32("linux-arm32"),

        UNKNOWN("unknown");

        /**
         * The suffix is appended after "natives-" to form the substituted classifier.
         */
        private final String suffix;

        Platform(String suffix) { this.suffix = suffix; }
        public String getSuffix() { return suffix; }
    }


}
