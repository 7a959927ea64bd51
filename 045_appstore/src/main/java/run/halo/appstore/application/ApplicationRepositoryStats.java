/*
 * Source repository figures for an application: repository info (nullable as a whole), the open
 * pull request count and the contributors.
 */
package run.halo.appstore.application;

import java.time.Instant;
import java.util.List;

import org.springframework.lang.Nullable;

public record ApplicationRepositoryStats(@Nullable RepoInfo repo, int openPrsCount,
                                         List<Contributor> contributors) {

    public record RepoInfo(int stargazersCount, @Nullable Instant updatedAt, int openIssuesCount,
                           @Nullable String htmlUrl) {
    }

    /**
     * Every contributor field is nullable, so any of them may be missing.
     */
    public record Contributor(@Nullable Long id, @Nullable String avatarUrl,
                              @Nullable String login, @Nullable String htmlUrl) {
    }
}
