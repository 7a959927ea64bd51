/*
 * Talks to a remote store's license endpoints over HTTP and ties license use to this installation
 * through a device id and the host of the external URL. Listing and code generation go through a
 * client that adds a bearer token from the credential service, while usage reports and deletions
 * use a second client aimed at the license-usage path. A usage report succeeds only when the
 * signature in the response verifies against a certificate carried inside the license code, and
 * that certificate must chain to the embedded root. The device id is loaded or created in
 * afterPropertiesSet, so reporting, deletion and the offline checks all rely on that call having
 * run first.
 */
package run.halo.appstore.license;

import io.netty.channel.ChannelOption;
import io.netty.handler.logging.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.time.Clock;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.pf4j.PluginWrapper;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ProblemDetail;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;
import reactor.netty.transport.logging.AdvancedByteBufFormat;

import run.halo.app.extension.GroupVersionKind;
import run.halo.app.extension.Metadata;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.Unstructured;
import run.halo.app.extension.exception.SchemeNotFoundException;
import run.halo.app.infra.ExternalUrlSupplier;
import run.halo.appstore.config.BuildInfoProperties;
import run.halo.appstore.credential.StoreCredentialService;

@Slf4j
@Component
public class LicenseServiceImpl implements LicenseService, InitializingBean {

    /**
     * PEM-encoded X.509 certificate that createCertificate parses and uses as its only trust
     * anchor; any certificate taken from a license code must chain to it.
     */
    private static final String ROOT_CERT = """
        -----BEGIN CERTIFICATE-----
        MIIF7TCCA9WgAwIBAgIJANHhVlHMJZiHMA0GCSqGSIb3DQEBDAUAMIGSMQswCQYD
        VQQGEwJDTjESMBAGA1UECBMJR3Vhbmdkb25nMREwDwYDVQQHEwhTaGVuemhlbjEu
        MCwGA1UEChMlTGluZ3hpYSAoU2hlbnpoZW4pIFNvZnR3YXJlIENvLiwgTHRkLjEY
        MBYGA1UECxMPTGluZ1hpYVNvZnR3YXJlMRIwEAYDVQQDEwlMaW5nWGlhQ0EwIBcN
        MjQwMjE5MDMyNDQwWhgPMjEyNDAxMjYwMzI0NDBaMIGSMQswCQYDVQQGEwJDTjES
        MBAGA1UECBMJR3Vhbmdkb25nMREwDwYDVQQHEwhTaGVuemhlbjEuMCwGA1UEChMl
        TGluZ3hpYSAoU2hlbnpoZW4pIFNvZnR3YXJlIENvLiwgTHRkLjEYMBYGA1UECxMP
        TGluZ1hpYVNvZnR3YXJlMRIwEAYDVQQDEwlMaW5nWGlhQ0EwggIiMA0GCSqGSIb3
        DQEBAQUAA4ICDwAwggIKAoICAQCz7O1hh3wzg+qnEGRTj8IT2QKln01RrdII3qjV
        g5jCgT1sbH/PSBJbKCk335Feycp11bF7+ot5MP4yaFiZrbJidRrI3O2y6paV50n5
        GMWP14mtiYMYyG6IUUCxlaYJpj3Ma891CsBnP3aPQTxmqQ0kZBBgmyCh0Z2eGC54
        lrK4IRbkNtnIe5k3K96h3d8D5zfkQJ63heYzpFW3LZpH/zz2mE9XkmTzqnfd9w36
        SFmDU172BbkRFuOVMe4A0VK8B+T8fmhgUeDtcIp1PLELCeuKvzwNFnSjJio1NQqM
        rQejO2Rc1anQoM+jJLhVyW3OIciOlQHRe+XuL4OYeF3KWUZ1RrPbOdH2VjIxbWwF
        hRbcmXgqU24NMGfzLm9uqSmUYH/VOl+kdeF8NLlgAyyJBP3b1gELl4k8J422gTzs
        FsM5ADVSbTICBVxjRyiPYkFxe/96TAl1BD9G/46l6zorLCeCoMa1vG+V6Gh52z2V
        Np9rF+LhWGe+5vNWiG8zO8r5GEz5t0z7s4sI85AE8h3Abl1ekqSr5FJeywOvi95L
        0xjjfVZ2UUgZVWVsYkdDGh4+5ElvuvkkA4mUZMylSacBdId+VaeU59Cn3Zfc+lWU
        WaUD1L6ue7BtOspCmC/bE9NiisnlR4d/k8wD1PgDytxFCHGqoKrvYtaQ4EzNZ0Ea
        Jt2EQQIDAQABo0IwQDAdBgNVHQ4EFgQUBiLVtht/p6FePmKEm9RJwywR1SgwDgYD
        VR0PAQH/BAQDAgIEMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQEMBQADggIB
        AFE8yyKiqnWhIQMDX4Gy66sQj9QC/l/Pr5kkIISRvsUmrpt4Go0+5Yn6KyHYBBcP
        UgEH0CcaShOivKzn0hdsCYHuiXKgrbDeRSn+4+NvS/do3GOf14v3+pDUSahyvWwD
        BVhBTl0wue0n6T6tLnmWZNlD3IRgC1+E9sKoRSd5YkVqFDF+9u9khdDcZkYXFbKn
        KXa19H+qpuILD/GHxzVuCsrSQgGKqCMsfO044gry8UUnL7b+hiw2DHf7vf0CmOSF
        Gmsoan6TBKaGLsog1Feu0fvABOZgo9lcD2XYDNlUR4Iutr8qOiuHrui80wCj2OQP
        KRXO6kneUOD3MrRUAif7r+QIAJzLFuz4JQ9nbCPmuzlRLTVlT4qgwIspl4bCoTUn
        c7hutnJz5HYvJcU1WnnNNdv3Nms76GdQy62SGLdgetJNz53L4tG5dmDhTvuOBe2p
        uMi6wrdLwkH1eHzYz7stkN1sEO9/CUXshkY7BfVfa8wFlKemKQcZb7vOf99sFybC
        UnX7NZy1kCE1uVhZNW2hDsTV0vMj8KnT4SQysqkoueNlndHPRJM3I64+Bm5IF5ZN
        5uloJAvnD+t7Lxkv5LUa+btoqCSs4WCoY/5sq9ZkAWTmcRDWBjNv8A0OUMxI2I0r
        fc+jspdsZUBjYdsopgINnmGzfwzI4Oeod3woTJUjMD/K
        -----END CERTIFICATE-----""";

    /**
     * Header that usage reports from pro activations carry, with the value "Bearer lxl_" followed
     * by the pro license code.
     */
    public static final String X_AUTHORIZATION = "X-Authorization";

    /**
     * Resolves every URI against the halo endpoint plus the licenses path; its filter supplies the
     * bearer token.
     */
    private final WebClient webClient;
    /**
     * Resolves URIs against the license-usage path and has no token filter; reportLicense attaches
     * its own filter for each call.
     */
    private final WebClient reportClient;

    /**
     * First plugins root reported by the plugin manager; the device id file lives under its
     * configs directory.
     */
    private final Path pluginsRoot;
    /**
     * Not final because afterPropertiesSet assigns it; it stays null until then.
     */
    private String deviceId;

    private final ExternalUrlSupplier externalUrlGetter;
    private final ReactiveExtensionClient client;

    /**
     * The package-level setter lets the clock be replaced; reportLicense reads it for the
     * timestamp that the server signs.
     */
    @Setter(AccessLevel.PACKAGE)
    private Clock clock = Clock.systemDefaultZone();

    public LicenseServiceImpl(StoreCredentialService credentialService,
        PluginWrapper pluginWrapper, ExternalUrlSupplier externalUrlGetter,
        ReactiveExtensionClient client, BuildInfoProperties buildInfoProperties) {

        this.externalUrlGetter = externalUrlGetter;
        this.client = client;

        // The 10-second connect timeout and the wiretap are shared by both clients; the wiretap
        // logs traffic as text at DEBUG under the given logger name.
        HttpClient httpClient = HttpClient.create()
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
            .wiretap("run.halo.license.httpclient", LogLevel.DEBUG, AdvancedByteBufFormat.TEXTUAL);

        final var haloEndpoint = buildInfoProperties.getHaloEndpoint();

        var uriBuilderFactory = new DefaultUriBuilderFactory(
            UriComponentsBuilder.fromUriString(haloEndpoint)
                .path("/apis/uc.api.store.halo.run/v1alpha1/licenses")
        );

        webClient = WebClient.builder()
            .uriBuilderFactory(uriBuilderFactory)
            .defaultHeader("User-Agent", buildInfoProperties.getUserAgent())
            .filter((request, next) -> {
                // A non-blank Authorization header already on the request takes priority;
                // otherwise the token from getToken is set as a bearer header, and if getToken
                // completes empty the request is sent unchanged because of defaultIfEmpty.
                String authorizationHeader = request.headers().getFirst(HttpHeaders.AUTHORIZATION);
                if (StringUtils.isNotBlank(authorizationHeader)) {
                    return next.exchange(request);
                }
                return credentialService.getToken()
                    .map(accessToken -> ClientRequest.from(request)
                        .headers(headers -> headers.setBearerAuth(accessToken))
                        .build())
                    .defaultIfEmpty(request)
                    .flatMap(next::exchange);
            })
            .clientConnector(new ReactorClientHttpConnector(httpClient))
            .build();

        var reportUriBuilderFactory = new DefaultUriBuilderFactory(
            UriComponentsBuilder.fromUriString(haloEndpoint)
                .path("/apis/uc.api.store.halo.run/v1alpha1/licenseusages"));
        this.reportClient = WebClient.builder()
            .uriBuilderFactory(reportUriBuilderFactory)
            .defaultHeader("User-Agent", buildInfoProperties.getUserAgent())
            .clientConnector(new ReactorClientHttpConnector(httpClient))
            .build();

        // orElseThrow makes construction fail with NoSuchElementException when the plugin manager
        // lists no roots.
        pluginsRoot = pluginWrapper.getPluginManager().getPluginsRoots()
            .stream()
            .findFirst()
            .orElseThrow();
    }

    /**
     * Returns the stored id exactly as read when the file exists; otherwise it writes a new random
     * UUID, so the id stays the same across restarts as long as the file is kept.
     */
    private String generateDeviceIdIfAbsent(Path pluginsRoot) throws IOException {
        // create device id if absent and store it in the configs directory
        Path deviceIdPath = pluginsRoot.resolve("configs").resolve(".device_id");
        if (Files.exists(deviceIdPath)) {
            return Files.readString(deviceIdPath);
        }
        var deviceId = UUID.randomUUID().toString();
        // create directories
        Files.createDirectories(deviceIdPath.getParent());
        Files.writeString(deviceIdPath, deviceId);
        return deviceId;
    }

    @Override
    public Flux<License> listActiveLicenses(String appName) {
        // A GET on the licenses path with appName as a query parameter; each element of the
        // response array becomes a License.
        return webClient.get()
            .uri((uriBuilder) -> uriBuilder.queryParam("appName", appName).build())
            .retrieve()
            .bodyToFlux(License.class);
    }

    @Override
    public Mono<Void> reportLicense(Activation activation) {
        // The code must split on "-" into at least three parts, because the third part holds the
        // Base64 certificate used later to check the response signature.
        final var licenseCode = activation.getStatus().getActivationCode();
        var licenseCodeParts = licenseCode.split("-");
        if (licenseCodeParts.length < 3) {
            return Mono.error(new MalformedLicenseCodeException());
        }

        // The request body carries the license code, an epoch-millisecond timestamp and a random
        // nonce as annotations, plus top-level deviceId and hostname fields; these same values are
        // rebuilt into the signed string below, so the server must sign exactly what was sent.
        var builder = new HashMap<String, Object>();
        var usage = new Unstructured(builder);
        usage.setApiVersion("store.halo.run/v1alpha1");
        usage.setKind("LicenseUsage");
        Metadata metadata = new Metadata();
        metadata.setAnnotations(new HashMap<>());
        Map<String, String> annotations = metadata.getAnnotations();
        annotations.put("store.halo.run/license-code", licenseCode);
        String timestamp = Long.toString(clock.instant().toEpochMilli());
        annotations.put("license.halo.run/timestamp", timestamp);
        String nonce = UUID.randomUUID().toString();
        annotations.put("license.halo.run/nonce", nonce);

        // The hostname is read only once, so the value sent and the value checked are the same
        // even if the external URL changes during the request.
        final var hostname = getHostname();
        Unstructured.setNestedValue(builder, deviceId, "deviceId");
        Unstructured.setNestedValue(builder, hostname, "hostname");

        usage.setMetadata(metadata);

        var source = activation.getSpec().getSource();
        // mutate builds a copy of reportClient, so the filter added here applies to this call only
        // and not to deletions.
        return reportClient.mutate()
            .filter((request, next) -> {
                // Non-pro sources are posted without the extra header; for pro activations the pro
                // code is looked up first, and a missing or inactive activation fails the call
                // with IllegalStateException before anything is sent.
                if (!Activation.Source.pro_activation.equals(source)) {
                    return next.exchange(request);
                }
                var proActivationName = activation.getSpec().getProActivationName();
                return getProLicenseCode(proActivationName)
                    .switchIfEmpty(Mono.error(
                        () -> new IllegalStateException("Halo Pro activation was not found")
                    ))
                    .map(proLicenseCode -> ClientRequest.from(request)
                        .header(X_AUTHORIZATION, "Bearer lxl_" + proLicenseCode)
                        .build())
                    .flatMap(next::exchange);
            })
            .build()
            .post()
            .bodyValue(usage)
            .retrieve()
            .onStatus(HttpStatus.BAD_REQUEST::equals, clientResponse ->
                clientResponse.bodyToMono(ProblemDetail.class)
                    .doOnNext(problemDetail -> {
                        // This handler covers only a 400 response: the body is read as a
                        // ProblemDetail, logged at debug level, and turned into a RuntimeException
                        // whose message is the title and detail joined by "-".
                        if (log.isDebugEnabled()) {
                            log.debug("Client error: {}", problemDetail);
                        }
                    })
                    .flatMap(problemDetail -> Mono.error(new RuntimeException(
                        String.join("-", problemDetail.getTitle(),
                            problemDetail.getDetail())
                    )))
            )
            .bodyToMono(Unstructured.class)
            .doOnNext(licenseUsage -> {
                // The response must carry a Base64 signature annotation; the fields of the sign
                // string come from local variables, not from the response.
                var gotAnnotations = licenseUsage.getMetadata().getAnnotations();
                var signatureBase64 = gotAnnotations.get("license.halo.run/signature");
                var signatureBytes = Base64.getDecoder().decode(signatureBase64);
                // Map.of gives no defined iteration order, which is why the keys must be sorted
                // before joining.
                var signData = Map.of(
                    "license-code", licenseCode,
                    "device-id", deviceId,
                    "hostname", hostname,
                    "timestamp", timestamp,
                    "nonce", nonce
                );
                // Keys are sorted before joining, giving
                // "device-id=…&hostname=…&license-code=…&nonce=…&timestamp=…". Any change to key
                // names, order, separators or encoding breaks every signature check.
                var signString = signData.keySet()
                    .stream()
                    .sorted()
                    .map(key -> key + "=" + signData.get(key))
                    .collect(Collectors.joining("&"));
                try {
                    // The certificate comes from the caller's own license code and is checked
                    // against the root before its public key is used; the signature is
                    // SHA256withRSA over the UTF-8 bytes of the sign string.
                    var certificatePart = Base64.getDecoder().decode(licenseCodeParts[2]);
                    final var certificate = createCertificate(certificatePart);
                    var signature = Signature.getInstance("SHA256withRSA");
                    signature.initVerify(certificate);
                    signature.update(signString.getBytes(StandardCharsets.UTF_8));
                    var verified = signature.verify(signatureBytes);
                    // An exception thrown inside doOnNext becomes the error signal of the returned
                    // Mono, so callers see InvalidSignatureException as a failed report.
                    if (!verified) {
                        throw new InvalidSignatureException();
                    }
                } catch (NoSuchAlgorithmException | CertPathValidatorException
                         | InvalidAlgorithmParameterException
                         | CertPathBuilderException | CertificateException |
                         InvalidKeyException |
                         SignatureException e) {
                    // Wrapping is needed because the doOnNext lambda cannot throw checked
                    // exceptions; the original cause stays attached.
                    throw new RuntimeException(e);
                }

                if (log.isDebugEnabled()) {
                    log.debug("Create or update license usage: {}", licenseUsage);
                }
            })
            .then();
    }

    @Override
    public Mono<String> generateLicenseCode(String licenseName) {
        // The request body is a LicenseData with an empty annotation map and no other field set
        // here.
        LicenseData licenseData = new LicenseData();
        licenseData.setAnnotations(Map.of());
        return webClient
            .post()
            .uri((uriBuilder) -> uriBuilder.path("/{name}/generate-code").build(licenseName))
            .bodyValue(licenseData)
            .retrieve()
            .bodyToMono(License.class)
            .flatMap(license -> {
                // A response with no annotations, or with a blank code annotation, yields empty,
                // which switchIfEmpty then turns into LicenseNotFoundException.
                var licenseCodeAnnoKey = "store.halo.run/license-code";
                var annotations = license.getMetadata().getAnnotations();
                if (annotations == null) {
                    return Mono.empty();
                }
                var licenseCode = annotations.get(licenseCodeAnnoKey);
                if (StringUtils.isBlank(licenseCode)) {
                    return Mono.empty();
                }
                return Mono.just(licenseCode);
            })
            .switchIfEmpty(Mono.error(LicenseNotFoundException::new))
            .onErrorResume(WebClientResponseException.class, e -> {
                // Error responses are read as ProblemDetail; only a 400 whose type matches one of
                // the two known types becomes that domain exception, and every other case rethrows
                // the original WebClientResponseException.
                var pd = e.getResponseBodyAs(ProblemDetail.class);
                if (log.isDebugEnabled()) {
                    log.debug("Response error while generating license code for {}: {}", licenseName,
                        pd);
                }
                if (pd == null) {
                    return Mono.error(e);
                }
                if (pd.getStatus() == HttpStatus.BAD_REQUEST.value()) {
                    if (LicenseNotFoundException.TYPE.equals(pd.getType())) {
                        return Mono.error(new LicenseNotFoundException());
                    }
                    if (LicenseExpiredException.TYPE.equals(pd.getType())) {
                        return Mono.error(new LicenseExpiredException());
                    }
                }
                return Mono.error(e);
            });
    }

    /**
     * Returns the activation code only when status.state equals "active", and with every "="
     * removed, so "abc==" becomes "abc"; a code that is blank after that gives empty. A missing
     * scheme also gives empty, which reportLicense turns into IllegalStateException.
     */
    private Mono<String> getProLicenseCode(String proActivationName) {
        var gvk = GroupVersionKind.fromAPIVersionAndKind("license.pro.halo.run/v1alpha1",
            "Activation");
        return client.fetch(gvk, proActivationName)
            .filter(unstructured -> Unstructured.getNestedValue(unstructured.getData(),
                    "status", "state")
                .filter(s -> Objects.equals("active", s))
                .isPresent())
            .flatMap(unstructured -> {
                Optional<String> activationCode = Unstructured
                    .getNestedValue(unstructured.getData(), "status", "activationCode")
                    .map(Object::toString)
                    .map(ac -> StringUtils.remove(ac, "="))
                    .filter(StringUtils::isNotBlank);
                return Mono.justOrEmpty(activationCode);
            })
            .onErrorResume(SchemeNotFoundException.class, e -> Mono.empty());
    }

    @Override
    public Mono<Boolean> validateOfflineLicenseData(LicenseData licenseData) {
        return Mono.fromSupplier(() -> {
            // Online license data always passes; offline data must match this installation's
            // device id and the current external host.
            if (!licenseData.isOffline()) {
                return true;
            }
            // Null annotations are treated as an empty map, so the lookups return null and the
            // check fails unless the local value is null too.
            var annotations = Objects.requireNonNullElse(licenseData.getAnnotations(), Map.of());
            var deviceId = annotations.get("license.halo.run/device-id");
            var hostname = annotations.get("license.halo.run/hostname");
            if (!Objects.equals(this.deviceId, deviceId)) {
                return false;
            }
            if (!Objects.equals(getHostname(), hostname)) {
                return false;
            }
            return true;
        });
    }

    @Override
    public Mono<LicenseData> getOfflineLicenseProof() {
        // The proof holds the offline flag plus exactly the two values that
        // validateOfflineLicenseData compares, so a proof made here validates here while the
        // device id file and the external host stay the same.
        return Mono.fromSupplier(() -> {
            var licenseData = new LicenseData();
            licenseData.setOffline(true);
            var annotations = new HashMap<String, String>();
            annotations.put("license.halo.run/device-id", deviceId);
            annotations.put("license.halo.run/hostname", getHostname());
            licenseData.setAnnotations(annotations);
            return licenseData;
        });
    }

    @Override
    public Mono<LicenseUsageDeletionResult> deleteCurrentLicenseUsage(String licenseCode) {
        // The body identifies the usage only by the license-code annotation and deviceId;
        // hostname, timestamp and nonce are not sent.
        var builder = new HashMap<String, Object>();
        var usage = new Unstructured(builder);
        usage.setApiVersion("store.halo.run/v1alpha1");
        usage.setKind("LicenseUsage");
        Metadata metadata = new Metadata();
        metadata.setAnnotations(new HashMap<>());
        metadata.getAnnotations().put("store.halo.run/license-code", licenseCode);

        Unstructured.setNestedValue(builder, deviceId, "deviceId");

        usage.setMetadata(metadata);

        // Sends a DELETE to the license-usage path plus "/-"; any successful response maps to
        // DELETED, a 404 maps to NOT_FOUND, and any other error status propagates.
        return reportClient
            .method(HttpMethod.DELETE)
            .uri(uri -> uri.path("/-").build())
            .bodyValue(usage)
            .retrieve()
            .toBodilessEntity()
            .map(ignored -> LicenseUsageDeletionResult.DELETED)
            .onErrorResume(WebClientResponseException.NotFound.class,
                ignored -> Mono.just(LicenseUsageDeletionResult.NOT_FOUND));
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after construction; an IOException from reading or writing the file
        // fails bean initialisation.
        this.deviceId = generateDeviceIdIfAbsent(pluginsRoot);
    }

    private String getHostname() {
        return Optional.ofNullable(externalUrlGetter.getRaw())
            .map(URL::getHost)
            .orElse("no.external.url.halo.run");
    }

    /**
     * Parses the given bytes as an X.509 certificate and builds a PKIX path from it to ROOT_CERT
     * using only those two certificates and no revocation check, then validates that path again
     * with the same parameters; it returns the parsed certificate, and a certificate that does not
     * chain to the root makes build throw CertPathBuilderException.
     */
    private static Certificate createCertificate(byte[] certBytes)
        throws CertificateException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
        CertPathBuilderException, CertPathValidatorException {
        var certFactory = CertificateFactory.getInstance("X.509");
        var cert = (X509Certificate) certFactory.generateCertificate(
            new ByteArrayInputStream(certBytes));
        final var rootCert =
            (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(
                ROOT_CERT.getBytes(StandardCharsets.UTF_8)));
        final var allCerts = Set.of(rootCert, cert);
        // A null second argument means no name constraints are placed on the anchor.
        TrustAnchor trustAnchor = new TrustAnchor(rootCert, null);
        var trustAnchors = new HashSet<TrustAnchor>();
        trustAnchors.add(trustAnchor);
        var selector = new X509CertSelector();

        // Pins the target of the path to exactly this certificate, so the builder cannot end the
        // path at the root itself.
        selector.setCertificate(cert);
        var params = new PKIXBuilderParameters(trustAnchors, selector);
        params.setRevocationEnabled(false);
        params.addCertStore(CertStore.getInstance("Collection",
            new CollectionCertStoreParameters(allCerts)));

        CertPathBuilderResult result =
            CertPathBuilder.getInstance("PKIX").build(params);
        var certPath = result.getCertPath();
        // A null path is reported as a RuntimeException rather than a checked exception.
        if (certPath != null) {
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            validator.validate(certPath, params);
            return cert;
        }
        throw new RuntimeException("Certificate was invalid.");
    }
}
