/*
 * Checks how os.name and os.arch map to a Platform, by setting both system properties before each
 * call to determinePlatform.
 */
package dev.aldavia.librarymanager.platform;

import dev.aldavia.librarymanager.platform.PlatformSubstitutor.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PlatformSubstitutorTest {

    /**
     * Captured when the test instance is created and restored after each test, so later code sees
     * the real values again.
     */
    private final String osName = System.getProperty("os.name");
    private final String osArch = System.getProperty("os.arch");

    @AfterEach
    void restoreProperties() {
        System.setProperty("os.name", osName);
        System.setProperty("os.arch", osArch);
    }

    private static Platform platformOf(String os, String arch) {
        System.setProperty("os.name", os);
        System.setProperty("os.arch", arch);
        return PlatformSubstitutor.determinePlatform();
    }

    @Test
    void determinePlatformCoversEachOsAndArchBranch() {
        // Both aarch64 and ARM64 give ARM64 platforms, and arm alone gives the 32-bit Linux
        // platform. AIX Unix counts as Linux, and SunOS as unknown.
        assertEquals(Platform.WINDOWS, platformOf("Windows 11", "amd64"));
        assertEquals(Platform.WINDOWS_ARM64, platformOf("Windows 11", "aarch64"));
        assertEquals(Platform.MACOS, platformOf("Mac OS X", "x86_64"));
        assertEquals(Platform.MACOS_ARM64, platformOf("Mac OS X", "ARM64"));
        assertEquals(Platform.LINUX, platformOf("Linux", "amd64"));
        assertEquals(Platform.LINUX_ARM64, platformOf("Linux", "aarch64"));
        assertEquals(Platform.LINUX_ARM32, platformOf("Linux", "arm"));
        assertEquals(Platform.LINUX, platformOf("AIX Unix", "ppc64"));
        assertEquals(Platform.UNKNOWN, platformOf("SunOS", "sparcv9"));
    }
}
