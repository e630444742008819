/*
 * Runtime method annotation that ExtDirectMethod turns into that method's own CacheStrategy; by
 * default caching is on with timeout 10.
 */
package est.commons.web.extdirect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface EstCache {
	boolean cache() default true;

	int timeout() default 10;
}
