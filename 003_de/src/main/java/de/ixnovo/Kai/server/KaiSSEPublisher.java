package de.ixnovo.Kai.server;

import de.ixnovo.Kai.pojo.KaiSSE;

import org.springframework.http.codec.ServerSentEvent;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;

/**
 * Server-sent events to the clients: an event with a guid goes to the stream of that guid (e.g.
 * the progress of the batch job it started), one without a guid to all streams.
 */
@Component
public class KaiSSEPublisher {
    private final Sinks.Many<KaiSSE> sink = Sinks.many().multicast().directBestEffort();

    public synchronized void publishEvent(String guid, Long userId, String mandant, String type, String subtype, Object data) {
        sink.tryEmitNext(new KaiSSE(guid, userId, mandant, type, subtype, data));
    }

    /** The stream of the client with this guid; it starts with a CONNECT event that names the guid. */
    public Flux<ServerSentEvent<KaiSSE>> generate(String guid) {
        Flux<ServerSentEvent<KaiSSE>> events = sink.asFlux()
                .filter(e -> e.getGuid() == null || e.getGuid().equals(guid))
                .map(e -> ServerSentEvent.builder(e).event(e.getType()).build());
        return Flux.concat(Flux.just(ServerSentEvent.builder(new KaiSSE(guid, null, null, "CONNECT", null, null)).event("CONNECT").build()),
                events);
    }
}
