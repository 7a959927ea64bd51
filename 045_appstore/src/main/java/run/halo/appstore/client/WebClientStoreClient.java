/*
 * Provides a reactive HTTP client for a remote application store, covering account lookup,
 * application search and detail, releases, tags, repository stats, download trends, asset download
 * links and licenses. A single WebClient, built once with the configured endpoint, User-Agent,
 * connect and response timeouts and a larger in-memory decode limit, serves every call. Each
 * operation builds a path under a fixed API prefix and attaches credentials, either a bearer token
 * or the pat/license pair applied by applyCredentials. Responses then pass through handleResponse
 * or handleVoidResponse, which turn non-2xx statuses into store exceptions, and a mapper converts
 * the loosely typed JSON records at the bottom into domain objects, rejecting missing or malformed
 * fields with StoreBadResponseException. mapClientErrors is applied to each chain at the end, so
 * connection failures, read timeouts and decoding failures surface as unavailable or bad-response
 * errors.
 */
package run.halo.appstore.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutException;

import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.codec.DecodingException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientRequestException;
import org.springframework.web.util.UriBuilder;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;

import run.halo.app.infra.AnonymousUserConst;
import run.halo.appstore.application.ApplicationDetail;
import run.halo.appstore.application.ApplicationDownloadTrends;
import run.halo.appstore.application.ApplicationPage;
import run.halo.appstore.application.ApplicationPriceMode;
import run.halo.appstore.application.ApplicationRelease;
import run.halo.appstore.application.ApplicationReleasePage;
import run.halo.appstore.application.ApplicationReleaseSummary;
import run.halo.appstore.application.ApplicationRepositoryStats;
import run.halo.appstore.application.ApplicationSort;
import run.halo.appstore.application.ApplicationSummary;
import run.halo.appstore.application.ApplicationTag;
import run.halo.appstore.application.ApplicationType;
import run.halo.appstore.application.StoreContent;
import run.halo.appstore.config.BuildInfoProperties;
import run.halo.appstore.credential.InvalidProCredentialException;
import run.halo.appstore.license.StoreLicense;
import run.halo.appstore.license.StoreLicenseMethod;
import run.halo.appstore.license.StoreLicenseUsage;
import run.halo.appstore.problem.StoreResourceNotFoundException;

/**
 * Reactor Netty WebClient implementation of {@link StoreClient}.
 */
@Component
class WebClientStoreClient implements StoreClient {

    /**
     * Paths below are relative and are appended to the endpoint given to the WebClient builder as
     * its base URL; the account, license and license-usage paths are only called with a plain
     * bearer token.
     */
    static final String CURRENT_ACCOUNT_PATH = "/apis/api.console.halo.run/v1alpha1/users/-";
    static final String APPLICATIONS_PATH = "/apis/api.store.halo.run/v1alpha1/applications";
    static final String TAGS_PATH = "/apis/store.halo.run/v1alpha1/tags";
    static final String LICENSES_PATH = "/apis/uc.api.store.halo.run/v1alpha1/licenses";
    static final String LICENSE_USAGES_PATH = "/apis/uc.api.store.halo.run/v1alpha1/licenseusages";
    /**
     * Header carrying the pro license as a "Bearer ..." value, sent alongside or instead of the
     * standard Authorization header by applyCredentials.
     */
    static final String X_AUTHORIZATION = "X-Authorization";
    /**
     * Upper bound, in characters after trimming, for HTML content such as readmes, release notes
     * and deprecation notes; boundedHtml rejects longer values as a bad response.
     */
    static final int MAX_HTML_LENGTH = 1_000_000;
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes, applied to the default codecs so a JSON body up to that
     * size can be buffered and decoded in memory; bodies beyond it fail to decode.
     */
    static final int MAX_IN_MEMORY_RESPONSE_SIZE = 16 * 1024 * 1024;

    /**
     * Built once in the constructor and shared by every request; base URL, User-Agent, timeouts
     * and codec limit all come from here.
     */
    private final WebClient webClient;
    /**
     * Base for resolving relative URLs found in responses; see normalizeOptionalUrl.
     */
    private final URI storeBaseUri;

    /**
     * Container constructor; fixes the timeout at 10 seconds and delegates, so connect and
     * response timeouts are both 10,000 ms.
     */
    @Autowired
    WebClientStoreClient(BuildInfoProperties properties) {
        this(properties, Duration.ofSeconds(10));
    }

    /**
     * The same Duration bounds both the TCP connect and the wait for a response; Math.toIntExact
     * throws ArithmeticException if the millisecond value exceeds Integer.MAX_VALUE (about 24.8
     * days), failing construction.
     */
    WebClientStoreClient(BuildInfoProperties properties, Duration timeout) {
        var httpClient = HttpClient.create()
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, Math.toIntExact(timeout.toMillis()))
            .responseTimeout(timeout);
        // Every request made through this client inherits the base URL and User-Agent set here, so
        // the public methods only supply relative paths and per-call headers.
        this.webClient = WebClient.builder()
            .baseUrl(properties.getHaloEndpoint())
            .defaultHeader(HttpHeaders.USER_AGENT, properties.getUserAgent())
            .clientConnector(new ReactorClientHttpConnector(httpClient))
            .codecs(configurer -> configurer.defaultCodecs()
                .maxInMemorySize(MAX_IN_MEMORY_RESPONSE_SIZE))
            .build();
        // The endpoint is parsed a second time as a URI for later resolution of relative links;
        // URI.create throws IllegalArgumentException on a malformed endpoint, failing
        // construction.
        this.storeBaseUri = URI.create(properties.getHaloEndpoint());
    }

    /**
     * Sends the token as a Bearer Authorization header; error statuses are classified with
     * credentials built from that token alone, and toStoreAccount additionally rejects a blank
     * name as a bad response and an anonymous user name as an invalid credential.
     */
    @Override
    public Mono<StoreAccount> getCurrentAccount(String token) {
        return webClient.get()
            .uri(CURRENT_ACCOUNT_PATH)
            .accept(MediaType.APPLICATION_JSON)
            .header(HttpHeaders.AUTHORIZATION, "Bearer " + token)
            .exchangeToMono(response -> handleResponse(response, CurrentAccountResponse.class,
                new StoreRequestCredentials(token, null)))
            .map(this::toStoreAccount)
            .transform(this::mapClientErrors);
    }

    /**
     * Resolves store metadata for a set of application names with one search request instead of
     * one request per name.
     */
    @Override
    public Mono<List<StoreApplication>> searchApplications(Collection<String> names,
        boolean hideExternal,
        StoreRequestCredentials credentials) {
        // Blank or null names are dropped, the rest trimmed and de-duplicated in first-seen order;
        // for example [" a", "a", "", "b"] becomes {"a", "b"}.
        var requestedNames = names.stream()
            .filter(StringUtils::hasText)
            .map(String::trim)
            .collect(Collectors.toCollection(LinkedHashSet::new));
        // Nothing to look up, so no request is made and an empty list is returned.
        if (requestedNames.isEmpty()) {
            return Mono.just(List.of());
        }
        // Asks for a single page sized by the number of distinct names, so every requested name
        // can fit on it; more than 100 distinct names trips the size check in listApplications and
        // yields IllegalArgumentException.
        var query = new StoreApplicationQuery(null, 1, requestedNames.size(),
            ApplicationSort.RECENTLY_UPDATED, null, null, null, hideExternal,
            List.copyOf(requestedNames));
        // The requested set is passed on so toStoreApplications can reject items that were not
        // asked for or that appear twice.
        return listApplications(query, credentials)
            .map(page -> toStoreApplications(page, requestedNames));
    }

    /**
     * Page numbers start at 1 and size must lie in 1..100; a null or out-of-range query fails
     * immediately without any HTTP call.
     */
    @Override
    public Mono<ApplicationPage> listApplications(StoreApplicationQuery query,
        StoreRequestCredentials credentials) {
        if (query == null
            || query.page() < 1
            || query.size() < 1
            || query.size() > 100) {
            return Mono.error(new IllegalArgumentException("Invalid Store application query."));
        }
        // The query string is assembled by applicationSearchUri; the response must carry all
        // paging fields or toApplicationPage rejects it.
        return webClient.get()
            .uri(builder -> applicationSearchUri(builder, query))
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, ApplicationSearchResponse.class,
                credentials))
            .map(this::toApplicationPage)
            .transform(this::mapClientErrors);
    }

    /**
     * Shares the request with getApplicationDetail but maps to the lighter StoreApplicationDetail;
     * the trim runs only after fetchApplication has accepted a non-blank name.
     */
    @Override
    public Mono<StoreApplicationDetail> getApplication(String name,
        StoreRequestCredentials credentials) {
        return fetchApplication(name, credentials)
            .map(response -> toStoreApplicationDetail(response, name.trim()));
    }

    /**
     * Same endpoint as getApplication; the returned application name must equal the trimmed
     * request name or the result is rejected.
     */
    @Override
    public Mono<ApplicationDetail> getApplicationDetail(String name,
        StoreRequestCredentials credentials) {
        return fetchApplication(name, credentials)
            .map(response -> toApplicationDetail(response, name.trim()));
    }

    /**
     * Fetches every release of an application as a JSON array; each element goes through the
     * strict toApplicationRelease, so one malformed release fails the whole list.
     */
    @Override
    public Mono<List<ApplicationRelease>> listApplicationReleases(String name,
        StoreRequestCredentials credentials) {
        if (!StringUtils.hasText(name)) {
            return Mono.error(new IllegalArgumentException("Application name is required."));
        }
        return webClient.get()
            .uri(builder -> builder.path(APPLICATIONS_PATH)
                .pathSegment(name.trim(), "releases")
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, ReleaseDetailResponse[].class,
                credentials))
            .map(responses -> List.of(responses).stream().map(this::toApplicationRelease).toList())
            .transform(this::mapClientErrors);
    }

    /**
     * Both names must be non-blank; the trimmed release name is captured once so the same value is
     * used in the path and in the identity check after decoding.
     */
    @Override
    public Mono<ApplicationRelease> getApplicationRelease(String applicationName,
        String releaseName,
        StoreRequestCredentials credentials) {
        if (!StringUtils.hasText(applicationName) || !StringUtils.hasText(releaseName)) {
            return Mono.error(
                new IllegalArgumentException("Application and release names are required."));
        }
        var requestedReleaseName = releaseName.trim();
        return webClient.get()
            .uri(builder -> builder.path(APPLICATIONS_PATH)
                .pathSegment(applicationName.trim(), "releases", requestedReleaseName)
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, ReleaseDetailResponse.class,
                credentials))
            .map(response -> toApplicationRelease(response, requestedReleaseName))
            .transform(this::mapClientErrors);
    }

    /**
     * Paged variant of the release listing; bounds match listApplications (page at least 1, size
     * 1..100) and are checked before any request.
     */
    @Override
    public Mono<ApplicationReleasePage> listApplicationReleases(String name,
        int page,
        int size,
        StoreRequestCredentials credentials) {
        if (!StringUtils.hasText(name) || page < 1 || size < 1 || size > 100) {
            return Mono.error(new IllegalArgumentException("Invalid application release query."));
        }
        return webClient.get()
            .uri(builder -> builder.path(APPLICATIONS_PATH)
                .pathSegment(name.trim(), "paged-releases")
                .queryParam("page", page)
                .queryParam("size", size)
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, ReleaseDetailPageResponse.class,
                credentials))
            .map(this::toApplicationReleasePage)
            .transform(this::mapClientErrors);
    }

    /**
     * Loads the "repo-stats" subresource; openPrsCount and contributors are required by
     * toRepositoryStats.
     */
    @Override
    public Mono<ApplicationRepositoryStats> getApplicationRepositoryStats(String name,
        StoreRequestCredentials credentials) {
        return getApplicationSubresource(name, "repo-stats", RepositoryStatsResponse.class,
            credentials)
            .map(this::toRepositoryStats);
    }

    @Override
    public Mono<ApplicationDownloadTrends> getApplicationDownloadTrends(String name,
        StoreRequestCredentials credentials) {
        return getApplicationSubresource(name, "download-trends", DownloadTrendsResponse.class,
            credentials)
            .map(this::toDownloadTrends);
    }

    /**
     * Takes no arguments to validate; tags come from a different API group than applications, and
     * a missing items list is treated as a bad response.
     */
    @Override
    public Mono<List<ApplicationTag>> listApplicationTags(StoreRequestCredentials credentials) {
        return webClient.get()
            .uri(TAGS_PATH)
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, TagListResponse.class,
                credentials))
            .map(this::toApplicationTags)
            .transform(this::mapClientErrors);
    }

    /**
     * Resolves a release asset to a download URL; all three identifiers must be non-blank and are
     * trimmed into separate path segments.
     */
    @Override
    public Mono<String> getReleaseAssetDownloadUrl(String applicationName,
        String releaseName,
        String assetName,
        StoreRequestCredentials credentials) {
        if (!StringUtils.hasText(applicationName)
            || !StringUtils.hasText(releaseName)
            || !StringUtils.hasText(assetName)) {
            return Mono.error(
                new IllegalArgumentException("Download target identity is required."));
        }
        return webClient.get()
            .uri(builder -> builder.path(APPLICATIONS_PATH)
                .pathSegment(applicationName.trim(), "releases", releaseName.trim(), "download",
                    assetName.trim())
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, DownloadResponse.class,
                credentials))
            .map(this::toDownloadUrl)
            .transform(this::mapClientErrors);
    }

    /**
     * The appName filter is added only when non-blank; with no filter every license visible to the
     * token is returned.
     */
    @Override
    public Mono<List<StoreLicense>> listLicenses(@Nullable String appName, String token) {
        return webClient.get()
            .uri(builder -> {
                var uri = builder.path(LICENSES_PATH);
                if (StringUtils.hasText(appName)) {
                    uri.queryParam("appName", appName.trim());
                }
                return uri.build();
            })
            .accept(MediaType.APPLICATION_JSON)
            .header(HttpHeaders.AUTHORIZATION, "Bearer " + token)
            .exchangeToMono(response -> handleResponse(response, LicenseResponse[].class,
                new StoreRequestCredentials(token, null)))
            .map(responses -> List.of(responses).stream().map(this::toStoreLicense).toList())
            .transform(this::mapClientErrors);
    }

    /**
     * Creates a trial license by POSTing {"spec":{"appName":...}} with the query parameter
     * trial=true; the server's license object is returned through toStoreLicense.
     */
    @Override
    public Mono<StoreLicense> createTrialLicense(String appName, String token) {
        if (!StringUtils.hasText(appName)) {
            return Mono.error(new IllegalArgumentException("Application name is required."));
        }
        return webClient.post()
            .uri(builder -> builder.path(LICENSES_PATH).queryParam("trial", true).build())
            .contentType(MediaType.APPLICATION_JSON)
            .accept(MediaType.APPLICATION_JSON)
            .header(HttpHeaders.AUTHORIZATION, "Bearer " + token)
            .bodyValue(new TrialLicenseBody(new TrialLicenseSpec(appName.trim())))
            .exchangeToMono(response -> handleResponse(response, LicenseResponse.class,
                new StoreRequestCredentials(token, null)))
            .map(this::toStoreLicense)
            .transform(this::mapClientErrors);
    }

    /**
     * The license name is sent as a query filter rather than a path segment.
     */
    @Override
    public Mono<List<StoreLicenseUsage>> listLicenseUsages(String licenseName, String token) {
        if (!StringUtils.hasText(licenseName)) {
            return Mono.error(new IllegalArgumentException("License name is required."));
        }
        return webClient.get()
            .uri(builder -> builder.path(LICENSE_USAGES_PATH)
                .queryParam("licenseName", licenseName.trim())
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .header(HttpHeaders.AUTHORIZATION, "Bearer " + token)
            .exchangeToMono(response -> handleResponse(response, LicenseUsageResponse[].class,
                new StoreRequestCredentials(token, null)))
            .map(responses -> List.of(responses).stream().map(this::toStoreLicenseUsage).toList())
            .transform(this::mapClientErrors);
    }

    /**
     * A 2xx response completes empty after its body is released; error statuses follow the same
     * mapping as the other calls.
     */
    @Override
    public Mono<Void> deleteLicenseUsage(String usageName, String token) {
        if (!StringUtils.hasText(usageName)) {
            return Mono.error(new IllegalArgumentException("License usage name is required."));
        }
        return webClient.delete()
            .uri(builder -> builder.path(LICENSE_USAGES_PATH)
                .pathSegment(usageName.trim())
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .header(HttpHeaders.AUTHORIZATION, "Bearer " + token)
            .exchangeToMono(response -> handleVoidResponse(response,
                new StoreRequestCredentials(token, null)))
            .transform(this::mapClientErrors);
    }

    /**
     * Common GET for an application by trimmed name; the caller decides how the raw response is
     * mapped.
     */
    private Mono<ApplicationDetailResponse> fetchApplication(String name,
        StoreRequestCredentials credentials) {
        if (!StringUtils.hasText(name)) {
            return Mono.error(new IllegalArgumentException("Application name is required."));
        }
        return webClient.get()
            .uri(builder -> builder.path(APPLICATIONS_PATH)
                .pathSegment(name.trim())
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, ApplicationDetailResponse.class,
                credentials))
            .transform(this::mapClientErrors);
    }

    /**
     * Generic GET of a named application subresource; the subresource segment is fixed by callers,
     * only the name comes from input.
     */
    private <T> Mono<T> getApplicationSubresource(String name,
        String subresource,
        Class<T> bodyType,
        StoreRequestCredentials credentials) {
        if (!StringUtils.hasText(name)) {
            return Mono.error(new IllegalArgumentException("Application name is required."));
        }
        return webClient.get()
            .uri(builder -> builder.path(APPLICATIONS_PATH)
                .pathSegment(name.trim(), subresource)
                .build())
            .accept(MediaType.APPLICATION_JSON)
            .headers(headers -> applyCredentials(headers, credentials))
            .exchangeToMono(response -> handleResponse(response, bodyType, credentials))
            .transform(this::mapClientErrors);
    }

    /**
     * Builds the search URI from a query already validated by listApplications.
     */
    private URI applicationSearchUri(UriBuilder builder,
        StoreApplicationQuery query) {
        var pathBuilder = builder.path(APPLICATIONS_PATH)
            .queryParam("page", query.page())
            .queryParam("size", query.size());
        // The switch expression covers both ApplicationSort constants without a default, so adding
        // a constant makes this fail to compile until a sort is chosen for it.
        var uri = pathBuilder.queryParam("sort", switch (query.sort()) {
            case RECENTLY_UPDATED -> "latestReleaseTimestamp,desc";
            case NEWLY_CREATED -> "creationTimestamp,desc";
        });
        // Free-text values go through URI variables so that they are fully encoded.
        var variables = new HashMap<String, Object>();
        if (StringUtils.hasText(query.keyword())) {
            uri.queryParam("keyword", "{keyword}");
            variables.put("keyword", query.keyword().trim());
        }
        // Enum names contain only identifier characters, so they are added as literal values
        // instead of placeholders.
        if (query.type() != null) {
            uri.queryParam("type", query.type().name());
        }
        if (query.priceMode() != null) {
            uri.queryParam("priceMode", query.priceMode().name());
        }
        if (StringUtils.hasText(query.tag())) {
            uri.queryParam("tags", "{tag}");
            variables.put("tag", query.tag().trim());
        }
        // Excludes applications with spec.external set to true; when hideExternal is false no
        // filter is sent.
        if (query.hideExternal()) {
            uri.queryParam("fieldSelector", "spec.external=false");
        }
        // toArray turns the list into varargs, giving one repeated parameter per name, e.g.
        // names=a&names=b.
        if (!query.names().isEmpty()) {
            uri.queryParam("names", query.names().toArray());
        }
        // Placeholders are expanded here with full encoding, so a keyword such as "a&b" arrives as
        // one value instead of splitting the query.
        return uri.build(variables);
    }

    /**
     * A 2xx response with no body is a bad response rather than an empty result, so callers always
     * get a value or an error.
     */
    private <T> Mono<T> handleResponse(ClientResponse response,
        Class<T> bodyType,
        StoreRequestCredentials credentials) {
        var status = response.statusCode();
        if (status.is2xxSuccessful()) {
            return response.bodyToMono(bodyType)
                .switchIfEmpty(Mono.error(new StoreBadResponseException()));
        }
        return errorResponse(response, credentials);
    }

    /**
     * Releasing the body on success frees the connection and completes with no value.
     */
    private Mono<Void> handleVoidResponse(ClientResponse response,
        StoreRequestCredentials credentials) {
        if (response.statusCode().is2xxSuccessful()) {
            return response.releaseBody();
        }
        return errorResponse(response, credentials);
    }

    /**
     * Maps statuses in order: 401 or 403 to a credential failure, 404 to not found, 429 or any 5xx
     * to unavailable, and everything else, such as 3xx, 400 or 409, to a bad response.
     */
    private <T> Mono<T> errorResponse(ClientResponse response,
        StoreRequestCredentials credentials) {
        var status = response.statusCode();
        if (status.value() == HttpStatus.UNAUTHORIZED.value()
            || status.value() == HttpStatus.FORBIDDEN.value()) {
            // The body is released before the error is emitted so the connection is not left
            // holding an unread response.
            return response.releaseBody()
                .then(Mono.error(credentialFailure(credentials)));
        }
        if (status.value() == HttpStatus.NOT_FOUND.value()) {
            return response.releaseBody()
                .then(Mono.error(new StoreResourceNotFoundException("store-resource")));
        }
        if (status.value() == HttpStatus.TOO_MANY_REQUESTS.value()
            || status.is5xxServerError()) {
            return response.releaseBody().then(Mono.error(new StoreUnavailableException()));
        }
        return response.releaseBody().then(Mono.error(new StoreBadResponseException()));
    }

    /**
     * Picks the exception for a 401/403: pro license only gives InvalidProCredentialException,
     * neither credential gives StoreBadResponseException, and any pat gives
     * InvalidStoreCredentialException even if a pro license was also sent.
     */
    private RuntimeException credentialFailure(StoreRequestCredentials credentials) {
        if (credentials.pat() == null && credentials.proLicense() != null) {
            return new InvalidProCredentialException();
        }
        return credentials.pat() == null
            ? new StoreBadResponseException()
            : new InvalidStoreCredentialException();
    }

    /**
     * Applied last in each chain so it also sees failures from the mapping steps; connection
     * errors and read timeouts become StoreUnavailableException, decode errors become
     * StoreBadResponseException, and other errors, including the store exceptions already thrown,
     * pass through unchanged.
     */
    private <T> Mono<T> mapClientErrors(Mono<T> response) {
        return response
            .onErrorMap(WebClientRequestException.class,
                error -> new StoreUnavailableException())
            .onErrorMap(ReadTimeoutException.class, error -> new StoreUnavailableException())
            .onErrorMap(DecodingException.class, error -> new StoreBadResponseException());
    }

    /**
     * Each credential is independent: a pat goes in Authorization, a pro license in
     * X-Authorization, both may be sent together, and with neither the request is anonymous.
     */
    private void applyCredentials(HttpHeaders headers, StoreRequestCredentials credentials) {
        if (credentials.pat() != null) {
            headers.setBearerAuth(credentials.pat());
        }
        if (credentials.proLicense() != null) {
            headers.set(X_AUTHORIZATION, "Bearer " + credentials.proLicense());
        }
    }

    /**
     * The name is required and checked before the anonymous test; displayName is passed through
     * untrimmed while the avatar is resolved and validated as an http(s) URL.
     */
    private StoreAccount toStoreAccount(CurrentAccountResponse response) {
        var user = response.user();
        var metadata = user == null ? null : user.metadata();
        var name = metadata == null ? null : metadata.name();
        if (!StringUtils.hasText(name)) {
            throw new StoreBadResponseException();
        }
        if (AnonymousUserConst.isAnonymousUser(name)) {
            throw new InvalidStoreCredentialException();
        }
        var spec = user.spec();
        return new StoreAccount(name,
            spec == null ? null : spec.displayName(),
            spec == null ? null : normalizeOptionalUrl(spec.avatar()));
    }

    /**
     * Each returned item must be one of the requested names and appear only once, otherwise the
     * whole lookup fails; requested names the store did not return are simply absent from the
     * result.
     */
    private List<StoreApplication> toStoreApplications(ApplicationPage page,
        Set<String> requestedNames) {
        var seenNames = new HashSet<String>();
        return page.items().stream()
            .map(item -> {
                if (!requestedNames.contains(item.name()) || !seenNames.add(item.name())) {
                    throw new StoreBadResponseException();
                }
                var release = item.latestRelease() == null
                    ? null
                    : new StoreRelease(item.latestRelease().version(),
                    item.latestRelease().requires());
                return new StoreApplication(item.name(),
                    StoreApplication.Type.valueOf(item.type().name()),
                    release,
                    item.downloadable(),
                    item.displayName(),
                    item.logo(),
                    item.screenshots());
            })
            .toList();
    }

    /**
     * Every paging field is required; a missing one means the response shape is not the expected
     * page.
     */
    private ApplicationPage toApplicationPage(ApplicationSearchResponse response) {
        if (response.items() == null
            || response.page() == null
            || response.size() == null
            || response.total() == null
            || response.totalPages() == null
            || response.first() == null
            || response.last() == null
            || response.hasNext() == null
            || response.hasPrevious() == null) {
            throw new StoreBadResponseException();
        }
        // Application names must be unique within the page; the check runs during the same pass
        // that maps each item.
        var seen = new HashSet<String>();
        var items = response.items().stream()
            .map(this::toApplicationSummary)
            .peek(item -> {
                if (!seen.add(item.name())) {
                    throw new StoreBadResponseException();
                }
            })
            .toList();
        return new ApplicationPage(response.page(), response.size(), response.total(),
            response.totalPages(), response.first(), response.last(), response.hasNext(),
            response.hasPrevious(), items);
    }

    private ApplicationReleasePage toApplicationReleasePage(ReleaseDetailPageResponse response) {
        // Same shape checks as toApplicationPage, plus a null check on the whole response.
        if (response == null
            || response.items() == null
            || response.page() == null
            || response.size() == null
            || response.total() == null
            || response.totalPages() == null
            || response.first() == null
            || response.last() == null
            || response.hasNext() == null
            || response.hasPrevious() == null) {
            throw new StoreBadResponseException();
        }
        // Release names must be unique within one page; a repeat rejects the page.
        var seen = new HashSet<String>();
        var items = response.items().stream()
            .map(this::toApplicationRelease)
            .peek(item -> {
                if (!seen.add(item.name())) {
                    throw new StoreBadResponseException();
                }
            })
            .toList();
        return new ApplicationReleasePage(response.page(), response.size(), response.total(),
            response.totalPages(), response.first(), response.last(), response.hasNext(),
            response.hasPrevious(), items);
    }

    /**
     * downloadable must be present, while bought and availableForPurchase default to false when
     * absent.
     */
    private ApplicationSummary toApplicationSummary(ApplicationSearchItem item) {
        if (item == null || item.downloadable() == null) {
            throw new StoreBadResponseException();
        }
        return toApplicationSummary(item.application(), item.publisher(), item.latestRelease(),
            Boolean.TRUE.equals(item.bought()), item.downloadable(),
            Boolean.TRUE.equals(item.availableForPurchase()));
    }

    /**
     * Strict summary mapping: the name must be non-blank, spec present, displayName non-null (an
     * empty string is accepted) and type non-blank; optional text fields are trimmed to null and
     * URLs are resolved and checked.
     */
    private ApplicationSummary toApplicationSummary(ApplicationResponse application,
        @Nullable PublisherResponse publisher,
        @Nullable ReleaseResponse latestRelease,
        boolean bought,
        boolean downloadable,
        boolean availableForPurchase) {
        var metadata = application == null ? null : application.metadata();
        var spec = application == null ? null : application.spec();
        var name = metadata == null ? null : metadata.name();
        if (!StringUtils.hasText(name)
            || spec == null
            || spec.displayName() == null
            || !StringUtils.hasText(spec.type())) {
            throw new StoreBadResponseException();
        }
        var price = spec.priceConfig();
        return new ApplicationSummary(name,
            parseApplicationType(spec.type()),
            spec.displayName(),
            normalize(spec.description()),
            normalizeOptionalUrl(spec.logo()),
            mapScreenshots(spec.screenshots()),
            mapVendor(spec.vendor()),
            mapPublisher(publisher),
            copyStrings(spec.tags()),
            normalize(spec.categoryName()),
            price == null ? null : new ApplicationSummary.PriceConfig(
                parsePriceMode(price.mode()), price.oneTimePrice()),
            mapLicenses(spec.licenses()),
            mapLinks(spec.links()),
            mapOpenSource(spec.openSource()),
            Boolean.TRUE.equals(spec.deprecated()),
            boundedHtml(spec.deprecationNote()),
            Boolean.TRUE.equals(spec.featured()),
            Boolean.TRUE.equals(spec.external()),
            normalizeOptionalUrl(spec.externalUrl()),
            metadata.creationTimestamp(),
            application.status() == null ? null : application.status().latestReleaseTimestamp(),
            mapArtifactIdentity(application.status()),
            latestRelease == null ? null : toReleaseSummary(latestRelease),
            bought,
            downloadable,
            availableForPurchase,
            null,
            List.of(),
            List.of());
    }

    /**
     * Detail mapping reuses the strict summary mapping on the unwrapped latest release, then
     * requires the returned name to equal the requested one.
     */
    private ApplicationDetail toApplicationDetail(ApplicationDetailResponse response,
        String requestedName) {
        if (response.downloadable() == null) {
            throw new StoreBadResponseException();
        }
        var latestRelease = response.latestRelease() == null
            ? null
            : response.latestRelease().release();
        var application = toApplicationSummary(response.application(), response.publisher(),
            latestRelease, Boolean.TRUE.equals(response.bought()), response.downloadable(),
            Boolean.TRUE.equals(response.availableForPurchase()));
        if (!requestedName.equals(application.name())) {
            throw new StoreBadResponseException();
        }
        // readme HTML is trimmed and length-bounded; counters pass through as nullable Integers.
        return new ApplicationDetail(application,
            response.readme() == null
                ? null
                : new StoreContent(boundedHtml(response.readme().html())),
            response.commentCount(),
            response.views(),
            response.downloads());
    }

    /**
     * Lighter detail mapping: it requires the exact requested name, a non-blank type and a
     * downloadable flag, but does not validate screenshots, vendor or licenses as the summary
     * mapping does.
     */
    private StoreApplicationDetail toStoreApplicationDetail(ApplicationDetailResponse response,
        String requestedName) {
        var application = response.application();
        var metadata = application == null ? null : application.metadata();
        var spec = application == null ? null : application.spec();
        var name = metadata == null ? null : metadata.name();
        if (!requestedName.equals(name)
            || spec == null
            || !StringUtils.hasText(spec.type())
            || response.downloadable() == null) {
            throw new StoreBadResponseException();
        }
        var screenshots = spec.screenshots();
        // The cover is the url of the first screenshot with non-blank text; null entries and blank
        // urls are skipped, and it stays null if none qualifies.
        var cover = screenshots == null ? null : screenshots.stream()
            .filter(Objects::nonNull)
            .map(ScreenshotResponse::url)
            .filter(StringUtils::hasText)
            .findFirst()
            .orElse(null);
        return new StoreApplicationDetail(name,
            StoreApplication.Type.valueOf(parseApplicationType(spec.type()).name()),
            new StoreApplicationImagery(normalizeOptionalUrl(spec.logo()),
                normalizeOptionalUrl(cover)),
            toStoreReleaseDetail(response.latestRelease()),
            response.downloadable());
    }

    /**
     * Lenient release mapping: a null release gives null, and missing metadata, spec or asset
     * parts become null fields instead of errors.
     */
    private StoreReleaseDetail toStoreReleaseDetail(@Nullable ReleaseDetailResponse response) {
        if (response == null) {
            return null;
        }
        var release = response.release();
        var metadata = release == null ? null : release.metadata();
        var spec = release == null ? null : release.spec();
        // A null asset entry still produces a StoreReleaseAsset, with null name and null spec.
        var assets = response.assets() == null
            ? List.<StoreReleaseAsset>of()
            : response.assets().stream()
            .map(asset -> new StoreReleaseAsset(
                asset == null || asset.metadata() == null
                    ? null
                    : asset.metadata().name(),
                asset == null || asset.spec() == null
                    ? null
                    : new StoreReleaseAsset.Spec(asset.spec().name())))
            .toList();
        return new StoreReleaseDetail(metadata == null ? null : metadata.name(),
            spec == null ? null : spec.version(),
            spec == null ? null : spec.requires(),
            new StoreReleaseNotes(boundedHtml(response.notes() == null
                ? null
                : response.notes().html())),
            assets);
    }

    /**
     * Strict release mapping; name, displayName and version are required and a null response is
     * rejected rather than dropped.
     */
    private ApplicationRelease toApplicationRelease(ReleaseDetailResponse response) {
        var release = response == null ? null : response.release();
        var metadata = release == null ? null : release.metadata();
        var spec = release == null ? null : release.spec();
        if (metadata == null
            || !StringUtils.hasText(metadata.name())
            || spec == null
            || spec.displayName() == null
            || !StringUtils.hasText(spec.version())) {
            throw new StoreBadResponseException();
        }
        // Any malformed asset rejects the whole release, see toApplicationAsset.
        var assets = response.assets() == null
            ? List.<ApplicationRelease.Asset>of()
            : response.assets().stream().map(this::toApplicationAsset).toList();
        return new ApplicationRelease(metadata.name(),
            spec.displayName(),
            spec.version(),
            normalize(spec.requires()),
            false,
            Boolean.TRUE.equals(spec.preRelease()),
            Boolean.TRUE.equals(response.latest()),
            publishTimestamp(release),
            response.notes() == null
                ? null
                : new StoreContent(boundedHtml(response.notes().html())),
            mapOwner(response.owner()),
            assets);
    }

    /**
     * Wraps the strict mapping with an identity check against the requested release name.
     */
    private ApplicationRelease toApplicationRelease(ReleaseDetailResponse response,
        String requestedName) {
        var release = toApplicationRelease(response);
        if (!requestedName.equals(release.name())) {
            throw new StoreBadResponseException();
        }
        return release;
    }

    /**
     * Both the metadata name and the spec name must be non-blank; size is passed through and may
     * be null.
     */
    private ApplicationRelease.Asset toApplicationAsset(AssetResponse asset) {
        var metadata = asset == null ? null : asset.metadata();
        var spec = asset == null ? null : asset.spec();
        if (metadata == null
            || !StringUtils.hasText(metadata.name())
            || spec == null
            || !StringUtils.hasText(spec.name())) {
            throw new StoreBadResponseException();
        }
        return new ApplicationRelease.Asset(metadata.name(),
            new ApplicationRelease.Asset.Spec(spec.name(),
                spec.size(),
                normalize(spec.state()),
                mapArtifact(spec.artifact())));
    }

    /**
     * Returns null when the status or its artifactIdentity is absent; the type is copied as is and
     * only the metadata name is trimmed.
     */
    @Nullable
    private ApplicationSummary.ArtifactIdentity mapArtifactIdentity(
        @Nullable ApplicationStatusResponse status) {
        var identity = status == null ? null : status.artifactIdentity();
        return identity == null
            ? null
            : new ApplicationSummary.ArtifactIdentity(identity.type(),
            normalize(identity.metadataName()));
    }

    /**
     * Copies state and type unchanged and trims only metadataName.
     */
    @Nullable
    private ApplicationRelease.Asset.Artifact mapArtifact(
        @Nullable AssetArtifactResponse artifact) {
        return artifact == null ? null : new ApplicationRelease.Asset.Artifact(
            artifact.state(), artifact.type(), normalize(artifact.metadataName()));
    }

    /**
     * The caller has already checked that release is non-null; the same required fields as
     * toApplicationRelease apply.
     */
    private ApplicationReleaseSummary toReleaseSummary(ReleaseResponse release) {
        var metadata = release.metadata();
        var spec = release.spec();
        if (metadata == null
            || !StringUtils.hasText(metadata.name())
            || spec == null
            || spec.displayName() == null
            || !StringUtils.hasText(spec.version())) {
            throw new StoreBadResponseException();
        }
        return new ApplicationReleaseSummary(metadata.name(),
            spec.displayName(),
            spec.version(),
            normalize(spec.requires()),
            Boolean.TRUE.equals(spec.preRelease()),
            publishTimestamp(release));
    }

    /**
     * Prefers the status publish time and falls back to creation time; callers have validated
     * metadata, so the fallback cannot throw, though creationTimestamp itself may be null.
     */
    private Instant publishTimestamp(ReleaseResponse release) {
        return release.status() == null || release.status().publishTimestamp() == null
            ? release.metadata().creationTimestamp()
            : release.status().publishTimestamp();
    }

    /**
     * Each tag needs a non-blank name and a spec; an absent displayName falls back to the tag
     * name, while "  " trims to "" and is kept.
     */
    private List<ApplicationTag> toApplicationTags(TagListResponse response) {
        if (response == null || response.items() == null) {
            throw new StoreBadResponseException();
        }
        return response.items().stream()
            .map(tag -> {
                var metadata = tag == null ? null : tag.metadata();
                var spec = tag == null ? null : tag.spec();
                if (metadata == null || !StringUtils.hasText(metadata.name()) || spec == null) {
                    throw new StoreBadResponseException();
                }
                var displayName = spec.displayName() == null
                    ? metadata.name()
                    : spec.displayName().trim();
                return new ApplicationTag(metadata.name(), displayName,
                    Boolean.TRUE.equals(spec.privileged()));
            })
            .toList();
    }

    /**
     * openPrsCount and contributors are required; the repo block is optional, and its missing
     * counts become 0.
     */
    private ApplicationRepositoryStats toRepositoryStats(RepositoryStatsResponse response) {
        if (response == null
            || response.openPrsCount() == null
            || response.contributors() == null) {
            throw new StoreBadResponseException();
        }
        ApplicationRepositoryStats.RepoInfo repository = null;
        if (response.repo() != null) {
            var repo = response.repo();
            repository = new ApplicationRepositoryStats.RepoInfo(defaultInt(repo.stargazersCount()),
                repo.updatedAt(), defaultInt(repo.openIssuesCount()),
                normalizeOptionalUrl(repo.html_url()));
        }
        // Contributor avatar and profile links are resolved and must be http(s); id and login pass
        // through unchanged.
        var contributors = response.contributors().stream()
            .map(contributor -> new ApplicationRepositoryStats.Contributor(contributor.id(),
                normalizeOptionalUrl(contributor.avatarUrl()), contributor.login(),
                normalizeOptionalUrl(contributor.htmlUrl())))
            .toList();
        return new ApplicationRepositoryStats(repository, response.openPrsCount(), contributors);
    }

    /**
     * The total and the point list are required, and every point must carry a count; the period
     * dates may be null.
     */
    private ApplicationDownloadTrends toDownloadTrends(DownloadTrendsResponse response) {
        if (response == null
            || response.totalDownloadCount() == null
            || response.points() == null) {
            throw new StoreBadResponseException();
        }
        var points = response.points().stream()
            .map(point -> {
                if (point == null || point.downloadCount() == null) {
                    throw new StoreBadResponseException();
                }
                return new ApplicationDownloadTrends.Point(point.startDate(), point.endDate(),
                    point.downloadCount());
            })
            .toList();
        return new ApplicationDownloadTrends(response.startDate(), response.endDate(),
            response.totalDownloadCount(), points);
    }

    /**
     * The license name and appName are required; a blank method becomes null while an unknown one
     * rejects the response.
     */
    private StoreLicense toStoreLicense(LicenseResponse response) {
        var metadata = response == null ? null : response.metadata();
        var spec = response == null ? null : response.spec();
        if (metadata == null
            || !StringUtils.hasText(metadata.name())
            || spec == null
            || !StringUtils.hasText(spec.appName())) {
            throw new StoreBadResponseException();
        }
        StoreLicenseMethod method = null;
        if (StringUtils.hasText(spec.method())) {
            try {
                method = StoreLicenseMethod.valueOf(spec.method());
            } catch (IllegalArgumentException error) {
                throw new StoreBadResponseException();
            }
        }
        // A missing status or missing uses count both become 0 uses.
        return new StoreLicense(metadata.name(), spec.appName(), method,
            Boolean.TRUE.equals(spec.trial()), normalize(spec.description()),
            spec.expiresAt(),
            response.status() == null ? 0 : defaultInt(response.status().uses()));
    }

    /**
     * The usage name and licenseName are required; the identifying fields are trimmed to null when
     * blank.
     */
    private StoreLicenseUsage toStoreLicenseUsage(LicenseUsageResponse response) {
        var metadata = response == null ? null : response.metadata();
        if (metadata == null
            || !StringUtils.hasText(metadata.name())
            || !StringUtils.hasText(response.licenseName())) {
            throw new StoreBadResponseException();
        }
        return new StoreLicenseUsage(metadata.name(), response.licenseName(),
            normalize(response.ipAddress()), normalize(response.deviceId()),
            normalize(response.hostname()), response.lastUsesAt());
    }

    /**
     * A null list becomes empty, but a null entry or a blank url rejects the response.
     */
    private List<ApplicationSummary.Screenshot> mapScreenshots(
        @Nullable List<ScreenshotResponse> screenshots) {
        if (screenshots == null) {
            return List.of();
        }
        return screenshots.stream()
            .map(screenshot -> {
                if (screenshot == null || !StringUtils.hasText(screenshot.url())) {
                    throw new StoreBadResponseException();
                }
                return new ApplicationSummary.Screenshot(
                    normalizeOptionalUrl(screenshot.url()), normalize(screenshot.description()));
            })
            .toList();
    }

    /**
     * An absent vendor is fine, but a present vendor must have a displayName.
     */
    @Nullable
    private ApplicationSummary.Vendor mapVendor(@Nullable VendorResponse vendor) {
        if (vendor == null) {
            return null;
        }
        if (vendor.displayName() == null) {
            throw new StoreBadResponseException();
        }
        return new ApplicationSummary.Vendor(vendor.displayName(),
            normalizeOptionalUrl(vendor.logo()), normalizeOptionalUrl(vendor.website()));
    }

    /**
     * All publisher fields are optional; text is trimmed to null and avatar and permalink must
     * resolve to http(s).
     */
    @Nullable
    private ApplicationSummary.Publisher mapPublisher(@Nullable PublisherResponse publisher) {
        return publisher == null ? null
            : new ApplicationSummary.Publisher(normalize(publisher.name()),
            normalize(publisher.slug()), normalize(publisher.displayName()),
            normalizeOptionalUrl(publisher.avatar()), normalize(publisher.description()),
            normalizeOptionalUrl(publisher.permalink()));
    }

    /**
     * Same treatment for release owners: text trimmed to null, avatar resolved and checked.
     */
    @Nullable
    private ApplicationSummary.Owner mapOwner(@Nullable OwnerResponse owner) {
        return owner == null ? null : new ApplicationSummary.Owner(normalize(owner.name()),
            normalize(owner.displayName()), normalizeOptionalUrl(owner.avatar()),
            normalize(owner.bio()));
    }

    private List<ApplicationSummary.License> mapLicenses(
        @Nullable List<ApplicationLicenseResponse> licenses) {
        if (licenses == null) {
            return List.of();
        }
        return licenses.stream()
            .map(license -> {
                if (license == null
                    || !StringUtils.hasText(license.name())
                    || !StringUtils.hasText(license.url())) {
                    throw new StoreBadResponseException();
                }
                return new ApplicationSummary.License(license.name(),
                    normalizeOptionalUrl(license.url()), normalize(license.spdxId()));
            })
            .toList();
    }

    /**
     * Same rules for links: a null list becomes empty and each link needs a name and a url.
     */
    private List<ApplicationSummary.Link> mapLinks(@Nullable List<LinkResponse> links) {
        if (links == null) {
            return List.of();
        }
        return links.stream()
            .map(link -> {
                if (link == null
                    || !StringUtils.hasText(link.name())
                    || !StringUtils.hasText(link.url())) {
                    throw new StoreBadResponseException();
                }
                return new ApplicationSummary.Link(link.name(), normalizeOptionalUrl(link.url()));
            })
            .toList();
    }

    /**
     * closed defaults to false when absent; repo is trimmed to null.
     */
    @Nullable
    private ApplicationSummary.OpenSource mapOpenSource(
        @Nullable OpenSourceResponse openSource) {
        return openSource == null ? null
            : new ApplicationSummary.OpenSource(Boolean.TRUE.equals(openSource.closed()),
            normalize(openSource.repo()));
    }

    /**
     * Drops null or blank tags and trims the rest, e.g. [" a ", "", null] becomes ["a"].
     */
    private List<String> copyStrings(@Nullable List<String> values) {
        if (values == null) {
            return List.of();
        }
        return values.stream().filter(StringUtils::hasText).map(String::trim).toList();
    }

    /**
     * The type must match an ApplicationType constant exactly, including case; otherwise the
     * response is rejected.
     */
    private ApplicationType parseApplicationType(String value) {
        try {
            return ApplicationType.valueOf(value);
        } catch (IllegalArgumentException error) {
            throw new StoreBadResponseException();
        }
    }

    /**
     * A blank mode means "no mode" and yields null, while any other unknown text is a bad
     * response.
     */
    @Nullable
    private ApplicationPriceMode parsePriceMode(@Nullable String value) {
        if (!StringUtils.hasText(value)) {
            return null;
        }
        try {
            return ApplicationPriceMode.valueOf(value);
        } catch (IllegalArgumentException error) {
            throw new StoreBadResponseException();
        }
    }

    /**
     * Normalizes first, so the length limit applies to the trimmed text and blank input returns
     * null without error.
     */
    @Nullable
    private String boundedHtml(@Nullable String value) {
        var normalized = normalize(value);
        if (normalized != null && normalized.length() > MAX_HTML_LENGTH) {
            throw new StoreBadResponseException();
        }
        return normalized;
    }

    /**
     * Null, empty or whitespace-only text becomes null; anything else is trimmed.
     */
    @Nullable
    private String normalize(@Nullable String value) {
        return StringUtils.hasText(value) ? value.trim() : null;
    }

    /**
     * Relative values such as "/uploads/logo.png" resolve against the store endpoint; absolute
     * values keep their own host but still must be http(s) with a host and no user info.
     */
    @Nullable
    private String normalizeOptionalUrl(@Nullable String value) {
        if (!StringUtils.hasText(value)) {
            return null;
        }
        try {
            var uri = storeBaseUri.resolve(value.trim());
            if (!isHttpUri(uri)) {
                throw new StoreBadResponseException();
            }
            return uri.toString();
        } catch (IllegalArgumentException error) {
            throw new StoreBadResponseException();
        }
    }

    /**
     * The value is parsed as is, so a relative download path fails isHttpUri instead of being
     * resolved against the store.
     */
    private String toDownloadUrl(DownloadResponse response) {
        if (response == null || !StringUtils.hasText(response.url())) {
            throw new StoreBadResponseException();
        }
        try {
            var uri = URI.create(response.url().trim());
            if (!isHttpUri(uri)) {
                throw new StoreBadResponseException();
            }
            return uri.toString();
        } catch (IllegalArgumentException error) {
            throw new StoreBadResponseException();
        }
    }

    /**
     * Requires an absolute URI with scheme http or https (any case), a non-empty host and no
     * user-info part; a relative or opaque URI fails.
     */
    private boolean isHttpUri(URI uri) {
        return uri.isAbsolute()
            && ("http".equalsIgnoreCase(uri.getScheme())
            || "https".equalsIgnoreCase(uri.getScheme()))
            && StringUtils.hasText(uri.getHost())
            && uri.getUserInfo() == null;
    }

    /**
     * Treats an absent count as zero.
     */
    private int defaultInt(@Nullable Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Wire records for the JSON bodies; unknown properties are ignored so extra fields do not
     * break decoding, and wrapper types let missing fields arrive as null for the mappers to
     * detect.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private record CurrentAccountResponse(StoreUser user) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record StoreUser(MetadataResponse metadata, StoreUserSpec spec) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record StoreUserSpec(String displayName, String avatar) {
    }

    /**
     * Paging fields are boxed so toApplicationPage can tell a missing field from a zero or false
     * value.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationSearchResponse(Integer page, Integer size, Long total,
        Integer totalPages, Boolean first, Boolean last, Boolean hasNext, Boolean hasPrevious,
        List<ApplicationSearchItem> items) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationSearchItem(ApplicationResponse application, PublisherResponse publisher,
        ReleaseResponse latestRelease, Boolean downloadable, Boolean bought,
        Boolean availableForPurchase) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ReleaseDetailPageResponse(Integer page, Integer size, Long total,
        Integer totalPages, Boolean first, Boolean last, Boolean hasNext, Boolean hasPrevious,
        List<ReleaseDetailResponse> items) {
    }

    /**
     * Shared by both application detail mappings; latestRelease uses the release-detail shape, not
     * the bare release shape.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationDetailResponse(ApplicationResponse application,
        ContentResponse readme, PublisherResponse publisher,
        ReleaseDetailResponse latestRelease, Boolean downloadable, Boolean bought,
        Boolean availableForPurchase, Integer commentCount, Integer views, Integer downloads) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationResponse(MetadataResponse metadata,
        ApplicationSpecResponse spec, ApplicationStatusResponse status) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationSpecResponse(String displayName, String type, String description,
        String logo, List<ScreenshotResponse> screenshots, VendorResponse vendor,
        List<String> tags, String categoryName, PriceResponse priceConfig,
        List<ApplicationLicenseResponse> licenses, List<LinkResponse> links,
        OpenSourceResponse openSource, Boolean deprecated, Boolean featured,
        String deprecationNote, Boolean external, String externalUrl) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationStatusResponse(Instant latestReleaseTimestamp,
        ApplicationArtifactIdentityResponse artifactIdentity) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationArtifactIdentityResponse(String type, String metadataName) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ScreenshotResponse(String url, String description) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record VendorResponse(String displayName, String logo, String website) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record PriceResponse(String mode, Long oneTimePrice) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ApplicationLicenseResponse(String name, String url, String spdxId) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record LinkResponse(String name, String url) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record OpenSourceResponse(Boolean closed, String repo) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record PublisherResponse(String name, String slug, String displayName, String avatar,
        String description, String permalink) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record OwnerResponse(String name, String displayName, String avatar, String bio) {
    }

    /**
     * latest marks whether this release is the application's latest; it defaults to false when
     * absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ReleaseDetailResponse(ReleaseResponse release, ContentResponse notes,
        OwnerResponse owner, Boolean latest, List<AssetResponse> assets) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ReleaseResponse(MetadataResponse metadata, ReleaseSpecResponse spec,
        ReleaseStatusResponse status) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ReleaseSpecResponse(String displayName, String version, String requires,
        Boolean preRelease) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ReleaseStatusResponse(Instant publishTimestamp) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record AssetResponse(MetadataResponse metadata, AssetSpecResponse spec) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record AssetSpecResponse(String name, Long size, String state,
        AssetArtifactResponse artifact) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record AssetArtifactResponse(String state, String type, String metadataName) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ContentResponse(String html) {
    }

    /**
     * Shared metadata shape for users, applications, releases, assets, tags, licenses and usages;
     * only the name and creation time are read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private record MetadataResponse(String name, Instant creationTimestamp) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record TagListResponse(List<TagResponse> items) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record TagResponse(MetadataResponse metadata, TagSpecResponse spec) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record TagSpecResponse(String displayName, Boolean privileged) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record RepositoryStatsResponse(RepositoryResponse repo, Integer openPrsCount,
        List<ContributorResponse> contributors) {
    }

    /**
     * The html_url component name matches the snake_case JSON key directly.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private record RepositoryResponse(Integer stargazersCount, Instant updatedAt,
        Integer openIssuesCount, String html_url) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record ContributorResponse(Long id, String avatarUrl, String login, String htmlUrl) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record DownloadTrendsResponse(LocalDate startDate, LocalDate endDate,
        Long totalDownloadCount, List<DownloadTrendPointResponse> points) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record DownloadTrendPointResponse(LocalDate startDate, LocalDate endDate,
        Long downloadCount) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record LicenseResponse(MetadataResponse metadata, LicenseSpecResponse spec,
        LicenseStatusResponse status) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record LicenseSpecResponse(String appName, String method, Boolean trial,
        String description, Instant expiresAt) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record LicenseStatusResponse(Integer uses) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record LicenseUsageResponse(MetadataResponse metadata, String licenseName,
        String ipAddress, String deviceId, String hostname, Instant lastUsesAt) {
    }

    /**
     * Request-only records serialized for the trial license POST, so they carry no
     * unknown-property setting.
     */
    private record TrialLicenseBody(TrialLicenseSpec spec) {
    }

    private record TrialLicenseSpec(String appName) {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private record DownloadResponse(String url) {
    }
}
