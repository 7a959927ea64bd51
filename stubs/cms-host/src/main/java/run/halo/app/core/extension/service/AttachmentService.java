// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.extension.service;

import java.net.URI;
import java.time.Duration;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.attachment.Attachment;

public interface AttachmentService {

    /** A link to the attachment that stays valid for the given time. */
    Mono<URI> getSharedURL(Attachment attachment, Duration ttl);
}
