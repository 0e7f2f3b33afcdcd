/*
 * Holds one rule that tests a single coordinate of a Dependency against a fixed value and is
 * tagged as include or exclude. Filters reads the action to sort these rules and calls matches to
 * apply them.
 */
package dev.aldavia.librarymanager.filter;

import dev.aldavia.librarymanager.Dependency;

public class Filter {

    private final String value;
    private final Field field;
    private final Action action;

    public Filter(String value, Field field, Action action) {
        this.value = value;
        this.field = field;
        this.action = action;
    }

    public String getValue() {
        return value;
    }

    public Field getField() {
        return field;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Compares only the chosen field, using exact, case-sensitive string equality.
     */
    public boolean matches(Dependency dependency) {
        switch (field) {
            case GROUP_ID:
                return value.equals(dependency.getGroupId());
            case ARTIFACT_ID:
                return value.equals(dependency.getArtifactId());
            case VERSION:
                return value.equals(dependency.getVersion());
            case CLASSIFIER:
                // A null value matches only dependencies that have no classifier, so a filter can
                // select plain artifacts.
                if (value == null) return dependency.getClassifier() == null;
                return value.equals(dependency.getClassifier());
            default:
                return false;
        }
    }

    public enum Field {
        GROUP_ID,
        ARTIFACT_ID,
        VERSION,
        CLASSIFIER
    }

    public enum Action {
        EXCLUDE,
        INCLUDE
    }
}
