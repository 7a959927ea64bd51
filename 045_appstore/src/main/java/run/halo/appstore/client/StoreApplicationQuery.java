/*
 * The parameters of listApplications: a keyword, page and size, and a required sort. It also holds
 * nullable type, price-mode and tag filters, the hideExternal flag and a list of names.
 */
package run.halo.appstore.client;

import java.util.List;

import org.springframework.lang.Nullable;

import run.halo.appstore.application.ApplicationPriceMode;
import run.halo.appstore.application.ApplicationSort;
import run.halo.appstore.application.ApplicationType;

public record StoreApplicationQuery(@Nullable String keyword, int page, int size,
                                    ApplicationSort sort, @Nullable ApplicationType type,
                                    @Nullable ApplicationPriceMode priceMode,
                                    @Nullable String tag, boolean hideExternal,
                                    List<String> names) {
}
