/*
 * Tests how Filters combine include and exclude rules, using three dependencies that differ in
 * group, artifact and classifier.
 */
package dev.aldavia.librarymanager.filter;

import dev.aldavia.librarymanager.Dependency;
import dev.aldavia.librarymanager.filter.Filter.Action;
import dev.aldavia.librarymanager.filter.Filter.Field;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FiltersTest {

    private final Dependency plain = new Dependency("org.example", "lib", "1.0", null);
    private final Dependency natives = new Dependency("org.example", "lib", "1.0", "natives-linux");
    private final Dependency other = new Dependency("org.other", "tool", "2.0", null);

    @Test
    void excludeBeatsIncludeAndIncludeRestricts() {
        // natives matches the include but also the exclude, so exclude wins. other matches no
        // include, so it is refused while an include exists. null is refused.
        Filters filters = new Filters(new Filter("org.example", Field.GROUP_ID, Action.INCLUDE),
                new Filter("natives-linux", Field.CLASSIFIER, Action.EXCLUDE));
        assertTrue(filters.isAllowed(plain));
        assertFalse(filters.isAllowed(natives));
        assertFalse(filters.isAllowed(other));
        assertFalse(filters.isAllowed(null));
    }

    @Test
    void withoutIncludeFiltersEverythingNotExcludedPasses() {
        // With no include rule, plain passes and only the excluded artifact tool is refused.
        Filters filters = new Filters(new Filter("tool", Field.ARTIFACT_ID, Action.EXCLUDE));
        assertTrue(filters.isAllowed(plain));
        assertFalse(filters.isAllowed(other));
    }

    @Test
    void nullClassifierFilterMatchesOnlyDependenciesWithoutClassifier() {
        // A null value on the classifier field matches exactly the dependencies whose classifier
        // is null.
        Filter filter = new Filter(null, Field.CLASSIFIER, Action.INCLUDE);
        assertTrue(filter.matches(plain));
        assertFalse(filter.matches(natives));
    }
}
