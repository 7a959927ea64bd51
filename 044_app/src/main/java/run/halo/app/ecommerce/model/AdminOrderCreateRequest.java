package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Builder;

import org.jspecify.annotations.Nullable;

/**
 * Admin order creation request.
 *
 * @param username       username to create order for
 * @param items         order items
 * @param customerNotes buyer notes
 * @param trackInventory whether to track inventory, default true
 */
@Schema(description = "管理员创建订单请求")
@Builder
public record AdminOrderCreateRequest(
    @NotBlank
    @Schema(description = "用户名", requiredMode = Schema.RequiredMode.REQUIRED)
    String username,
    @NotEmpty
    @Schema(description = "订单项列表", requiredMode = Schema.RequiredMode.REQUIRED)
    List<@Valid AdminOrderCreateItem> items,
    @Nullable
    @Schema(description = "买家备注")
    String customerNotes,
    @Schema(description = "是否跟踪库存，默认为 true")
    Boolean trackInventory
) {

    /**
     * Compact constructor runs for every construction path, including the Lombok builder and JSON
     * binding, so an absent trackInventory always ends up true. Only an explicit false turns
     * inventory tracking off.
     */
    public AdminOrderCreateRequest {
        if (trackInventory == null) {
            trackInventory = Boolean.TRUE;
        }
    }
}
