/*
 * Wraps a Spring context loaded from an XML path on the filesystem, by default
 * conf/applicationContext.xml relative to the working directory, and looks up beans by name or by
 * class.
 */
package est.commons.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 用以读取Spring配置文件的Class<br>
 * 初始加载时使用applicationContext.xml<br>
 * 如需加入其它配置文件,可使用Class里特定的方法加载
 */
public class SpringContext {
	private ApplicationContext context = null;

	public SpringContext() {
		this("conf/applicationContext.xml");
	}

	public SpringContext(String file) {
		context = new FileSystemXmlApplicationContext(file);
	}

	public synchronized ApplicationContext getApplicationContext() {
		return context;
	}

	public Object getObject(String name) {
		return getApplicationContext().getBean(name);
	}

	/**
	 * Tries the simple class name first and then the name with a lowercase first letter, e.g.
	 * UserService then userService; a failure of the first lookup is ignored, and the second
	 * lookup's exception reaches the caller.
	 */
	public Object getObject(Class<?> clazz) {
		String cName = clazz.getSimpleName();
		try {
			Object o = getObject(cName);
			if (o != null) {
				return o;
			}
		} catch (Exception ex) {
		}
		// 首字换成小写
		cName = cName.toLowerCase().charAt(0) + cName.substring(1);
		return getObject(cName);
	}
}
