package est.commons.web.extdirect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for remote EXT_DIRECT bean.
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExtRemoteAction {
	/**
	 * Override default bean name.
	 */
	String name() default ""; 
	/**
	 * Set lazyInit property of bean.
	 */
	boolean lazyInit() default false;

}
