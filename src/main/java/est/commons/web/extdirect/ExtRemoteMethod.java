package est.commons.web.extdirect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for remote EXT_DIRECT method.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExtRemoteMethod {
	/**
	 * Set custom EXT_DIRECT method name.
	 */
	public String name() default "";


}
