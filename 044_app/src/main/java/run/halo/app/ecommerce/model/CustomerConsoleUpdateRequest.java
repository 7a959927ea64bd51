package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Size;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.Customer;

/// Console 客户更新请求。仅允许内部资料和运营状态变化。
@Schema(description = "Console 更新客户。缺省字段保持不变；note 传空字符串表示清空。")
public record CustomerConsoleUpdateRequest(
    @Schema(description = "内部备注。空字符串表示清空")
    @Size(max = 500)
    @Nullable String note,
    @Schema(description = "客户状态")
    Customer.@Nullable CustomerStatus status) {
}
