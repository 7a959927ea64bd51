// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.util.ArrayList;
import java.util.List;

import run.halo.app.extension.index.query.Condition;

/** Conditions that every listed extension meets. */
public class ListOptions {

    private final List<Condition> conditions;

    private ListOptions(List<Condition> conditions) {
        this.conditions = List.copyOf(conditions);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean test(Extension extension) {
        return conditions.stream().allMatch(condition -> condition.test(extension));
    }

    public static class Builder {
        private final List<Condition> conditions = new ArrayList<>();

        public Builder fieldQuery(Condition condition) {
            conditions.add(condition);
            return this;
        }

        public Builder andQuery(Condition condition) {
            conditions.add(condition);
            return this;
        }

        public ListOptions build() {
            return new ListOptions(conditions);
        }
    }
}
