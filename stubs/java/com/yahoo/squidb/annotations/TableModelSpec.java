/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls:
 * the pre-generated models in me.welretor.db.spec and the screens and DAOs that read them through Android's
 * SQLite. No annotation processor runs, so this annotation only has to be present for compilation.
 */
package com.yahoo.squidb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a spec class from which a table model was generated. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface TableModelSpec {

    String className();

    String tableName();

    String tableConstraint() default "";
}
