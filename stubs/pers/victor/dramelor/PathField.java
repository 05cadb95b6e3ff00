// Stands in for the route library's field annotation (pers.victor.dramelor); the injectors that
// read it are already generated, so it only has to compile.
package pers.victor.dramelor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface PathField {
    String value() default "";
}
