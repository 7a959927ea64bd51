/*
 * Accepts a scanned class only if it carries DispatchHandler and is also assignable to
 * DispatchHandlerInterface.
 */
package com.ellerix.component.autoconfigure.dispatch.config;

import com.ellerix.component.autoconfigure.dispatch.anno.DispatchHandler;
import com.ellerix.component.autoconfigure.dispatch.interfaces.DispatchHandlerInterface;

import java.io.IOException;

import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.core.type.filter.TypeFilter;

public class DispatchHandlerBeanFilter implements TypeFilter {
    /**
     * Both conditions must hold. The annotation filter alone would also admit annotated classes
     * that do not implement the interface.
     */
    final TypeFilter[] filters = new TypeFilter[] { new AnnotationTypeFilter(DispatchHandler.class),
            new AssignableTypeFilter(DispatchHandlerInterface.class) };

    @Override
    public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory)
            throws IOException {
        for (int i = 0; i < filters.length; i++) {
            // Rejects at the first filter that does not match, so the filters after it are not
            // consulted.
            if (!filters[i].match(metadataReader, metadataReaderFactory)) {
                return false;
            }
        }
        return true;
    }
}
