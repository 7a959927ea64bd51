/*
 * Mutable Lombok bean for the body of a subscription change creation request, holding only a
 * target plan id that may be null.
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
public class ChangeCreateRequest {

    private @Nullable Long targetPlanId;

}
