/*
 * Wraps a reflected method with its remote name and the settings read from its annotations. The
 * constructor splits the EstRequired and EstOptional names into id sets that invoke uses to filter
 * a Json argument, and EstCache replaces the shared default cache strategy with a new one. Without
 * either id annotation both sets stay empty and no filtering happens.
 */
package est.commons.web.extdirect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

class ExtDirectMethod extends RemoteObject {
	private final Method method;
	private Set<String> optionalIds = new HashSet<String>();
	private Set<String> requiredIds = new HashSet<String>();

	/**
	 * Methods without EstCache share the DEFAULT object itself, so changes made through
	 * CacheStrategy.NOW reach them.
	 */
	private CacheStrategy cacheStrategy = CacheStrategy.DEFAULT;

	ExtDirectMethod(String remoteName, Method method) {
		super(remoteName);
		this.method = method;
		Annotation[] tags = method.getAnnotations();
		for (Annotation tag : tags) {
			if (tag instanceof EstRequired) {
				EstRequired req = (EstRequired) tag;
				// Splits on each single space or comma, e.g. "id, name" gives "id", "" and "name",
				// and the empty piece is skipped.
				for (String id : req.name().split(" |,")) {
					if (!"".equals(id.trim())) {
						requiredIds.add(id);
					}
				}
			} else if (tag instanceof EstOptional) {
				EstOptional opt = (EstOptional) tag;
				for (String id : opt.name().split(" |,")) {
					if (!"".equals(id.trim())) {
						optionalIds.add(id);
					}
				}
			} else if (tag instanceof EstCache) {
				EstCache c = (EstCache) tag;
				cacheStrategy = new CacheStrategy(c.cache(), c.timeout());
			}
		}
	}

	ExtDirectMethod(Method method) {
		this(method.getName(), method);
	}

	Method getMethod() {
		return method;
	}

	public Set<String> getOptionalIds() {
		return optionalIds;
	}

	public Set<String> getRequiredIds() {
		return requiredIds;
	}

	public CacheStrategy getCacheStrategy() {
		return cacheStrategy;
	}
}
