package run.halo.app.example;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.boot.SpringApplication;

import run.halo.app.HostApplication;
import run.halo.app.core.extension.User;
import run.halo.app.ecommerce.finder.ProductFinder;
import run.halo.app.ecommerce.finder.SubscriptionFinder;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.search.HaloDocumentsProvider;
import run.halo.app.security.sudo.SudoVerificationProvider;

/**
 * Makes the host's calls into the module, which have no route, on the shop's data: it starts the
 * host stand-in on a free port (beside a running one, on the same database), hands the theme
 * finders a keyword and handles, asks the search providers for their documents, and has the
 * phone sudo provider send a code to the user's phone and check it. The code is read back from
 * the SMS stand-in (setting sms-gateway.url). Arguments: keyword, product handle, subscription
 * product handle, phone number, then host settings (--name=value).
 */
public final class HostCallsExample {

    public static void main(String[] args) throws Exception {
        var settings = Stream.concat(Stream.of("--server.port=0"), Arrays.stream(args))
            .toArray(String[]::new);
        try (var host = SpringApplication.run(HostApplication.class, settings)) {
            var products = host.getBean(ProductFinder.class);
            var found = products.list(Map.of("keyword", args[0])).block();
            System.out.println("productFinder.list(keyword=" + args[0] + "): " + found.getTotal()
                + " " + found.getItems().stream().map(ProductResponse::handle).toList());
            var product = products.getByHandle(args[1]).block();
            System.out.println("productFinder.getByHandle(" + args[1] + "): "
                + (product == null ? null : product.title() + ", " + product.content() + ", "
                + product.productVariants().size() + " variant(s) from " + product.minPrice()));

            var subscriptions = host.getBean(SubscriptionFinder.class);
            System.out.println("subscriptionFinder.list(): " + subscriptions.list(Map.of()).block()
                .getItems().stream().map(model -> model.product().handle()).toList());
            var model = subscriptions.subscription(args[2], null).block();
            System.out.println("subscriptionFinder.subscription(" + args[2] + "): "
                + (model == null ? null : model.product().title() + ", tiers "
                + model.tiers().stream().map(tier -> tier.name() + " " + tier.plans().stream()
                .map(plan -> plan.name() + " " + plan.price()).toList()).toList()));

            for (var provider : host.getBeansOfType(HaloDocumentsProvider.class).values()) {
                provider.fetchAll().doOnNext(document -> System.out.println("search document "
                    + document.getType() + " " + document.getId() + ": " + document.getTitle()
                    + " | " + document.getContent() + " | " + document.getPermalink()))
                    .blockLast();
            }

            // The signed-in user "user" with the phone number on the profile.
            var client = host.getBean(ReactiveExtensionClient.class);
            var user = client.fetch(User.class, "user").block();
            user.getSpec().setPhone(args[3]);
            var profile = client.update(user).block();
            var sudo = host.getBeansOfType(SudoVerificationProvider.class).values().stream()
                .filter(provider -> "phone".equals(provider.method())).findFirst().orElseThrow();
            System.out.println("sudo phone: supported " + sudo.supports(profile).block()
                + ", target " + sudo.maskedTarget(profile));
            sudo.sendCode(profile).block();
            var code = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                    host.getEnvironment().getProperty("sms-gateway.url", "http://127.0.0.1:18500")
                        + "/codes?phone=" + args[3])).build(),
                HttpResponse.BodyHandlers.ofString()).body();
            System.out.println("sudo phone: code sent " + code);
            try {
                sudo.verify(profile, "x" + code).block();
            } catch (RuntimeException e) {
                System.out.println("sudo phone: wrong code refused: " + e.getMessage());
            }
            sudo.verify(profile, code).block();
            System.out.println("sudo phone: code " + code + " accepted");
        }
    }
}
