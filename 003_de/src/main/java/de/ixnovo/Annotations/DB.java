package de.ixnovo.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A pojo field stored in a column: its java.sql.Types type, length, column name (default: the
 * field name), whether it is only read, and a converter between field and column value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DB {
    int jdbcType();

    int len() default 0;

    String name() default "";

    boolean readOnly() default false;

    /** Name of the matching item of the old data classes (Dta...), if other than the column. */
    String b2name() default "";

    @SuppressWarnings("rawtypes")
    Class<? extends DBDataConverter> converter() default DBDataConverter.class;
}
