/*
 * Mutable Lombok bean for a change quote request, shaped like ChangeCreateRequest, with a single
 * nullable target plan id.
 */
package run.halo.app.ecommerce.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ChangeQuoteRequest {

    private @Nullable Long targetPlanId;

}
