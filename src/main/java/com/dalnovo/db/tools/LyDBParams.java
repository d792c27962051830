package com.dalnovo.db.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field (or getter) as a table column under the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface LyDBParams {
    String name();

    boolean isNotNull() default false;

    boolean isPrimaryKey() default false;

    boolean isAutoincrement() default false;
}
