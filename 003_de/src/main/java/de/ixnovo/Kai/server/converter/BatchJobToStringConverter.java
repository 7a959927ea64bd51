/*
 * Spring converter that writes a BatchJob as compressed JSON text.
 */
package de.ixnovo.Kai.server.converter;

import de.ixnovo.Kai.pojo.BatchJob;

import org.springframework.stereotype.Component;

@Component
public class BatchJobToStringConverter extends AbstractPojoToStringConverter<BatchJob> {
}
