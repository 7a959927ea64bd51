/*
 * Renders an HTML e-mail from a Thymeleaf template and sends it through JavaMailSender, wrapped in
 * a Mono. Nothing happens until the Mono is subscribed. Template rendering, message building and
 * the blocking SMTP send then all run on the injected scheduler, off the subscriber's thread. Any
 * failure reaches the caller as the Mono's error signal.
 */
package run.halo.app.ecommerce.notification;

import java.util.Map;

import jakarta.mail.internet.MimeMessage;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;
import org.thymeleaf.ITemplateEngine;
import org.thymeleaf.context.Context;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

/**
 * Sends the shop's e-mails: the body is the Thymeleaf template email/{template}.html rendered
 * with the context; mail goes through the configured SMTP server (spring.mail.*).
 */
@Slf4j
@Component
public class EcommerceEmailSender {

    private final JavaMailSender mailSender;

    private final ITemplateEngine templateEngine;

    /**
     * The scheduler on which every send runs; its threads take the blocking mail work.
     */
    private final Scheduler scheduler;

    public EcommerceEmailSender(JavaMailSender mailSender, ITemplateEngine templateEngine,
        @Qualifier("ecommerceEmailScheduler") Scheduler scheduler) {
        this.mailSender = mailSender;
        this.templateEngine = templateEngine;
        this.scheduler = scheduler;
    }

    /**
     * Returns an empty Mono that completes after the message is handed to the mail sender.
     */
    public Mono<Void> send(String to, String subject, String template,
        Map<String, Object> context) {
        return Mono.fromRunnable(() -> {
                // The template name gets the email/ prefix, and the map supplies the template
                // variables.
                var body = templateEngine.process("email/" + template,
                    new Context(null, context));
                MimeMessage message = mailSender.createMimeMessage();
                try {
                    var helper = new MimeMessageHelper(message, "UTF-8");
                    helper.setTo(to);
                    helper.setSubject(subject);
                    // Setting true marks the body as HTML rather than plain text.
                    helper.setText(body, true);
                } catch (jakarta.mail.MessagingException e) {
                    // Rethrows the checked exception unchecked so it can leave the lambda as the
                    // Mono's error.
                    throw new IllegalStateException(e);
                }
                mailSender.send(message);
                log.debug("Sent e-mail '{}' to {}", subject, to);
            })
            .subscribeOn(scheduler)
            .then();
    }
}
