package run.halo.app.ecommerce.config;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;

import run.halo.app.ecommerce.entity.PaymentProvider;

/**
 * Reads a stored provider name; enums are written by name without a converter.
 */
class PaymentProviderConverters {

    private PaymentProviderConverters() {
    }

    @ReadingConverter
    enum Reading implements Converter<String, PaymentProvider> {
        INSTANCE;

        @Override
        public PaymentProvider convert(String source) {
            return PaymentProvider.valueOf(source.trim());
        }
    }
}
