/*
 * Reactive R2DBC repository for webhooks, with only the inherited CRUD methods.
 */
package run.halo.app.webhook.repository;


import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import run.halo.app.webhook.entity.Webhook;

@Repository
public interface WebhookRepository extends R2dbcRepository<Webhook, Long> {
}
