/*
 * Base for exposing a class's public methods as remotely callable actions. Subclasses implement
 * beforeApply, which walks the class hierarchy with a MethodResolver and registers each resolved
 * method in methodMap by remote name and argument count. invoke finds the method by name and by
 * the number of arguments sent, appends the servlet request and response when the Java method
 * takes two more parameters, and narrows a leading Json argument to the declared ids. It fetches
 * the target instance from the Spring web context on first use and calls the method reflectively.
 */
package est.commons.web.extdirect;

import est.commons.dao.Json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

abstract class AbstractAction extends RemoteObject {
	private Class<?> clazz = null;
	private Object instance = null;

	private boolean lazyInit = false;

	/**
	 * Maps remote name to client argument count to method; a method with three parameters is
	 * stored under 1 because request and response are added by invoke.
	 */
	private final Map<String, Map<Integer, ExtDirectMethod>> methodMap = new HashMap<String, Map<Integer, ExtDirectMethod>>();
	private ServletContext sc;

	/**
	 * AnnotatedAction implements this by calling applyMethodsRecursively with its resolver.
	 */
	abstract void beforeApply();

	abstract class MethodResolver {
		abstract ExtDirectMethod resolve(Method method);
	}

	/**
	 * With an instance supplied, isInstantiated is already true, so invoke never calls init for
	 * this action.
	 */
	AbstractAction(Object instance, ServletContext context) {
		this(instance.getClass(), context);
		this.instance = instance;
	}

	AbstractAction(Class<?> clazz, ServletContext context) {
		super(clazz.getName());
		sc = context;
		this.clazz = clazz;
	}

	/**
	 * No ServletContext is given here, so sc stays null.
	 */
	AbstractAction(String className) {
		clazz = Utils.getClassByName(className);
		setRemoteName(clazz.getName());
	}

	Class<?> getClazz() {
		return clazz;
	}

	boolean isLazyInit() {
		return lazyInit;
	}

	boolean isInstantiated() {
		return instance != null;
	}

	void setLazyInit(boolean lazyInit) {
		this.lazyInit = lazyInit;
	}

	public Map<String, Map<Integer, ExtDirectMethod>> getMethodMap() {
		return methodMap;
	}

	/**
	 * Looks the bean up by simple class name, then with a lowercase first letter, e.g. OrderAction
	 * then orderAction, and also hands the web context to WebUtils. Any failure is wrapped in an
	 * ExtDirectException naming the class.
	 */
	void init() {
		try {
			WebApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(sc);
			WebUtils.setWebApplicationContext(ctx);
			String name = clazz.getSimpleName();
			try {
				instance = ctx.getBean(name);
			} catch (Exception ex) {
			}
			// The first lookup's exception was swallowed so the lowercase name still gets a try;
			// an exception from this lookup is wrapped below.
			if (instance == null) {
				// 首字换成小写
				name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
				instance = ctx.getBean(name);
			}
		} catch (Exception e) {
			throw new ExtDirectException("error while instantiation class " + clazz.getCanonicalName()
					+ " object", e);
		}
	}

	/**
	 * Returns null both for an unknown name and for a known name with no overload taking argNum
	 * arguments.
	 */
	private ExtDirectMethod lookupMethod(String methodName, int argNum) {
		Map<Integer, ExtDirectMethod> methods = methodMap.get(methodName);
		if (methods != null) {
			return methods.get(argNum);
		} else {
			return null;
		}
	}

	public Class<?>[] getParametersType(String methodName, int argNum) {
		ExtDirectMethod extDirectMethod = lookupMethod(methodName, argNum);
		if (extDirectMethod != null) {
			return extDirectMethod.getMethod().getParameterTypes();
		}
		return null;
	}

	/**
	 * 调用方法
	 * 
	 * @param methodName
	 *            方法名
	 * @param args
	 *            参数列表
	 * @return 调用后的返回结果
	 * @throws InvocationTargetException
	 *             调用的方法发生异常时抛出
	 * @throws IllegalAccessException
	 *             调用的方法权限受限时抛出
	 * @throws ParameterException
	 *             调用的方法中,如果第一个参数为json,且指定了id范围时,如果json中指定的key不存在,则抛出异常
	 */
	@SuppressWarnings("unchecked")
	public Object invoke(String methodName, List<?> args, HttpServletRequest request, HttpServletResponse response)
			throws InvocationTargetException, IllegalAccessException, ParameterException {
		// argNum counts the arguments the client sent, the same key applyMethod stored.
		int argNum = args.size();
		ExtDirectMethod method = lookupMethod(methodName, argNum);
		if (method == null) {
			throw new ExtDirectException("requested method '" + methodName
					+ "' with requested number of argument(s):" + argNum + " is not found");
		}
		// 如果差2个参数
		if (method.getMethod().getParameterTypes().length - args.size() == 2) {
			// A three-parameter method is stored under 1, so one sent argument leaves a gap of 2
			// and request and response are appended, giving three values. The caller's list is
			// changed in place, so it must accept add.
			List<Object> o = (List<Object>) args;
			o.add(request);
			o.add(response);
			args = o;
		}
		// 有三个或者只有一个参数
		if ((args.size() == 1 || args.size() == 3) && (args.get(0) instanceof Json)) {
			// 如果指定了id的过滤列表
			if (method.getRequiredIds().size() != 0 || method.getOptionalIds().size() != 0) {
				// Filtering runs only when the first argument is a Json, the list holds 1 or 3
				// values, and the method declares any required or optional ids. A required id with
				// a null value throws ParameterException; optional ids with null values are
				// skipped.
				Json json = (Json) args.get(0);
				Json newJson = new Json();
				// 如果有必选字段
				for (String id : method.getRequiredIds()) {
					Object obj = json.get(id);
					if (obj == null) {
						throw new ParameterException("方法需要包含参数[" + id + "]");
					}
					newJson.a(id, obj);
				}
				for (String id : method.getOptionalIds()) {
					Object obj = json.get(id);
					if (obj != null) {
						newJson.a(id, obj);
					}
				}
				// The same Json object is emptied and refilled from newJson, so the invoked method
				// sees only the declared ids; other keys are dropped.
				json.clear();
				json.putAll(newJson);
			}
		}
		// Actions built without an instance get their Spring bean on the first call.
		if (!isInstantiated()) {
			init();
		}
		// An exception thrown by the target method arrives wrapped in InvocationTargetException.
		return method.getMethod().invoke(instance, args.toArray());
	}

	private void applyMethod(ExtDirectMethod extMethod) {
		Method method = extMethod.getMethod();
		String remoteName = extMethod.getRemoteName();
		int argNum = method.getParameterTypes().length;
		// Request and response are supplied by invoke, so a one-parameter and a three-parameter
		// method with the same remote name collide, and the second one registered is rejected.
		if (argNum == 3) {
			// HttpServletRequest,HttpServletResponse
			argNum = 1;
		}
		checkIfPublic(method);
		checkIfExistWithSameArguments(remoteName, argNum);

		Map<Integer, ExtDirectMethod> extMethods = methodMap.get(remoteName);
		if (extMethods == null) {
			extMethods = new HashMap<Integer, ExtDirectMethod>();
			methodMap.put(remoteName, extMethods);
		}
		extMethods.put(argNum, extMethod);
	}

	/**
	 * The superclass is handled first, up to Object, so inherited methods register before the
	 * subclass's own; an annotated override with the same remote name and argument count then
	 * throws instead of replacing the inherited one.
	 */
	void applyMethodsRecursively(Class<?> clazz, MethodResolver resolver) {
		if (clazz != null) {
			applyMethodsRecursively(clazz.getSuperclass(), resolver);
			Method[] methodsArr = clazz.getDeclaredMethods();
			for (Method method : methodsArr) {
				ExtDirectMethod extDirectMethod = resolver.resolve(method);
				if (extDirectMethod != null) {
					applyMethod(extDirectMethod);
				}
			}
		}
	}

	private void checkIfPublic(Method method) {
		if (!Modifier.isPublic(method.getModifiers())) {
			throw new ExtDirectException("specified method: " + clazz.getCanonicalName() + "#"
					+ method.getName() + " must be declared as public");
		}
	}

	/**
	 * A second method with the same remote name and client argument count throws
	 * ExtDirectException.
	 */
	private void checkIfExistWithSameArguments(String remoteName, int argNum) {
		if (lookupMethod(remoteName, argNum) != null) {
			throw new ExtDirectException("detected more than one method with name:" + remoteName
					+ " and same " + "number of arguments: " + argNum + " in inheritance tree of class: "
					+ clazz);
		}
	}
}
