/*
 * Decides whether a Dependency passes a set of Filter rules, which the constructor splits once
 * into include and exclude lists by their action.
 */
package dev.aldavia.librarymanager.filter;

import dev.aldavia.librarymanager.Dependency;

import java.util.ArrayList;
import java.util.List;

public class Filters {

    private final List<Filter> includeFilters = new ArrayList<>();
    private final List<Filter> excludeFilters = new ArrayList<>();

    public Filters(Filter... filters) {
        for (Filter filter : filters) {

            if (filter.getAction() == Filter.Action.INCLUDE) {
                includeFilters.add(filter);
            } else {
                excludeFilters.add(filter);
            }
        }
    }

    public boolean isAllowed(Dependency dependency) {
        // A null dependency is never allowed.
        if (dependency == null) return false;

        // Exclusion wins: a dependency hit by any exclude rule is rejected even if an include rule
        // also matches it.
        for (Filter filter : excludeFilters) {
            if (filter.matches(dependency)) return false;
        }

        // With no include rules, everything not excluded passes; otherwise at least one include
        // rule must match.
        if (includeFilters.isEmpty()) return true;

        for (Filter filter : includeFilters) {
            if (filter.matches(dependency)) return true;
        }
        return false;
    }

}
