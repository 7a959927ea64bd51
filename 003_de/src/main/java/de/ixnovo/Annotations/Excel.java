package de.ixnovo.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A pojo field exported to and imported from Excel: column caption (default: field name), sort
 * key of the column order, text forms, and a converter between field and cell value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Excel {
    String caption() default "";

    String sort() default "";

    boolean upperCase() default false;

    boolean nullIfEmpty() default false;

    String inputFormatString() default "";

    String outputFormatString() default "";

    Class<? extends ExcelDataConverter> converter() default ExcelDataConverter.class;
}
