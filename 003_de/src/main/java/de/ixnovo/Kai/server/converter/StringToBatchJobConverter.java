/*
 * Spring converter that reads compressed JSON text back into a BatchJob.
 */
package de.ixnovo.Kai.server.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Kai.pojo.BatchJob;

import org.springframework.stereotype.Component;

@Component
public class StringToBatchJobConverter extends AbstractStringToPojoConverter<BatchJob> {
    public StringToBatchJobConverter(ObjectMapper objectMapper) {
        // The class literal tells Jackson which type to build.
        super(BatchJob.class);
    }

    /**
     * Delegates unchanged to the base, so null or empty text still yields null.
     */
    @Override
    public BatchJob convert(String source) {
        return super.convert(source);
    }
}
