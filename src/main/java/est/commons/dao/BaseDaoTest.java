/*
 * Lazily builds one Spring context from WebRoot/WEB-INF/applicationContext.xml, resolved against
 * the working directory, and looks beans up in it by name or by class.
 */
package est.commons.dao;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class BaseDaoTest {
    private static volatile ApplicationContext context = null;
    public synchronized static ApplicationContext getApplicationContext() {
        if( context == null ) {
            context = new FileSystemXmlApplicationContext("WebRoot/WEB-INF/applicationContext.xml");
        }
        return context;
    }
    public static Object getObject(String name) {
        return getApplicationContext().getBean(name);
    }
    //通过名字去找bean,名字可以是bean 名字或者是bean的类名
	public static Object getObject(Class<?> clazz) {
		String cName = clazz.getSimpleName();
		try {
			Object o = getObject(cName);
			if (o != null)
				return o;
		} catch (Exception ex) {}
		// Retries with the first letter lowercased, so class UserDao is tried as "UserDao" and
		// then as "userDao". A failure on this second try is not caught.
		cName = cName.toLowerCase().charAt(0) + cName.substring(1);
		return getObject(cName);
	}
    
    
}
