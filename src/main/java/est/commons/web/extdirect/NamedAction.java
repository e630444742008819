/*
 * Exposes only the methods registered by name and parameter count, not every method of the class.
 * addMethod records each name and count as a key and rejects a repeated pair, so overloads that
 * differ in count may both be listed. beforeApply walks the class with applyMethodsRecursively,
 * turning each method whose name and count match a key into an ExtDirectMethod and skipping the
 * rest, then empties the registry.
 */
package est.commons.web.extdirect;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * ExtDirectAction which use a set of named methods instead of all methods of bean class.
 *
 */
public class NamedAction extends AbstractAction {
	
	class NamedMethod {
		private final String methodName;
		private final int argNum; 
		
		NamedMethod(String methodName, int argNum) {
			this.methodName = methodName;
			this.argNum = argNum;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof NamedMethod) {
				NamedMethod nm = (NamedMethod)obj;
				return nm.methodName.equals(methodName) && nm.argNum == argNum;
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			// Hashes the joined string, so "get" with 2 gives "get2". Pairs such as "a1" with 2
			// and "a" with 12 both give "a12" and collide, but equals still tells them apart.
			return (methodName + argNum).hashCode();
		}
	}

	/**
	 * Each key maps to itself, and lookups only test whether a key is present.
	 */
	private final Map<NamedMethod, NamedMethod> namedMethodMap = new HashMap<NamedMethod, NamedMethod>();
	
	public NamedAction(Object instance, ServletContext context) {
		super(instance,context);
	}
	
	public NamedAction(Class<?> clazz, ServletContext context) {
		super(clazz,context);
	}
	
	public NamedAction(String className) {
		super(className);
	}
    
	public NamedAction(String remoteName, Class<?> clazz, ServletContext context) {
		super(clazz,context);
		setRemoteName(remoteName);
	}
	
	public NamedAction(String remoteName, String className) {
		super(className);
		setRemoteName(remoteName);
	}
	
	public NamedAction(String remoteName, Class<?> clazz, boolean lazyInit, ServletContext context) {
		this(remoteName,clazz,context);
		setLazyInit(lazyInit);
	}
	
	public NamedAction(String remoteName, String className, boolean lazyInit) {
		this(remoteName,className);
		setLazyInit(lazyInit);
	}
	
	/**
	 * Add a remote exposed methods to ExtDirectAction.
	 */
	public NamedAction addMethod(String methodName, int argNum) {
		NamedMethod namedMethod = new NamedMethod(methodName, argNum);
		if (namedMethodMap.containsKey(namedMethod)) {
			throw new ExtDirectException("duplicate declaration method: " + methodName + " " +
					"with same parameters number");
		} else {
			namedMethodMap.put(namedMethod, namedMethod);
		}
		// Returns this so that addMethod calls can be chained.
		return this;
	}
	
	@Override
	void beforeApply() {
		MethodResolver resolver = new MethodResolver() {
			@Override
			ExtDirectMethod resolve(Method method) {
				NamedMethod newNamedMethod = new NamedMethod(method.getName(), method.getParameterTypes().length);
				NamedMethod foundMethod = namedMethodMap.get(newNamedMethod);
				if(foundMethod != null) {
					return new ExtDirectMethod(method);
				} else {
					return null;
				}
			}
		};
		applyMethodsRecursively(this.getClazz(),resolver);
		// After this, a second beforeApply would match nothing unless methods are added again.
		namedMethodMap.clear();
	}
}
