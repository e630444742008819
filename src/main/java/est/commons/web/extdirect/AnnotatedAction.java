/*
 * Action whose remote name and exposed methods come from annotations. The constructors take the
 * action name from ExtRemoteAction, using its name or else the simple class name, and use the
 * fully qualified class name when the class lacks that annotation. beforeApply exposes only
 * methods that carry ExtRemoteMethod, named by that annotation or by the Java method name.
 */
package est.commons.web.extdirect;

import java.lang.reflect.Method;

import javax.servlet.ServletContext;

public class AnnotatedAction extends AbstractAction {

	public AnnotatedAction(Object instance, ServletContext context) {
		super(instance, context);
		constructByAnnotation(getClazz());
	}

	public AnnotatedAction(Class<?> clazz, ServletContext context) {
		super(clazz, context);
		constructByAnnotation(clazz);
	}

	public AnnotatedAction(String className) {
		super(className);
		constructByAnnotation(Utils.getClassByName(className));
	}

	/**
	 * Runs after the superclass constructor, so it replaces the remote name set there.
	 */
	private void constructByAnnotation(Class<?> clazz) {
		ExtRemoteAction annotation = clazz.getAnnotation(ExtRemoteAction.class);
		String remoteName;
		if (annotation != null) {
			remoteName = annotation.name();
			if (remoteName == null || "".equals(remoteName)) {
				remoteName = clazz.getSimpleName();
			}
		} else {
			remoteName = clazz.getName();
		}
		setRemoteName(remoteName);
	}

	void beforeApply() {
		MethodResolver resolver = new MethodResolver(){
			@Override
			ExtDirectMethod resolve(Method method) {
				ExtRemoteMethod annotation = method.getAnnotation(ExtRemoteMethod.class);
				if (annotation != null) {
					String remoteName = annotation.name();
					// An empty annotation name falls back to the Java method name through the
					// one-argument ExtDirectMethod constructor.
					if ("".equals(remoteName)) {
						return new ExtDirectMethod(method);
					} else {
						return new ExtDirectMethod(remoteName, method);
					}
				} else {
					return null;
				}
			}
		};
		applyMethodsRecursively(getClazz(), resolver);
		
	}

}
