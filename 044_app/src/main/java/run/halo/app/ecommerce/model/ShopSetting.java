/*
 * Holds the shop-wide settings stored under the "shop" group: contact entries, an optional inquiry
 * redirect URL and a guest-checkout flag. defaultSetting gives the starting values. toUcResponse
 * builds a new instance from an existing one and turns a missing flag into an explicit false.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ShopSetting {
    @Schema(description = "联系方式")
    private ContactInformation[] contacts;

    @Schema(description = "询价商品跳转链接，为空时使用 contacts 展示联系方式")
    private @Nullable String inquiryRedirectUrl;

    /**
     * Boxed, so a loaded setting may carry null here; callers going through toUcResponse see false
     * instead.
     */
    @Schema(description = "是否允许未登录顾客在主题端结账。默认关闭。")
    private Boolean guestCheckoutEnabled;


    public static final String GROUP = "shop";

    /**
     * Contacts start as an empty array rather than null, and inquiryRedirectUrl is left null.
     */
    public static ShopSetting defaultSetting() {
        return ShopSetting.builder()
            .contacts(new ContactInformation[] {})
            .guestCheckoutEnabled(false)
            .build();
    }

    /**
     * Copy of the settings exposed to the user center: contacts, inquiry redirect URL and
     * guest checkout flag (null treated as false).
     */
    public static ShopSetting toUcResponse(ShopSetting setting) {
        // The builder stores the same contacts array reference, so changing an element in either
        // instance shows in both.
        return ShopSetting.builder()
            .contacts(setting.getContacts())
            .inquiryRedirectUrl(setting.getInquiryRedirectUrl())
            .guestCheckoutEnabled(Boolean.TRUE.equals(setting.getGuestCheckoutEnabled()))
            .build();
    }


    /**
     * Only label and type are marked required in the schema; every other field may be absent.
     */
    @Data
    private static class ContactInformation {
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "联系信息标签")
        private String label;

        private String icon;

        @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "联系信息类型")
        private ContactType type;

        private String linkLabel;
        private String linkUrl;
        private String image;
        private String imageHref;
        private String help;
    }

    private enum ContactType {
        LINK,
        IMAGE
    }

}
