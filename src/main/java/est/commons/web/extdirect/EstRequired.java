/*
 * Runtime method annotation whose name ExtDirectMethod splits on spaces or commas into ids that
 * must be present in the Json argument, or invoke throws ParameterException.
 */
package est.commons.web.extdirect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface EstRequired {
	String name() default "";
	boolean lazyInit() default false;
}
