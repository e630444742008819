/*
 * Collects public constant values from classes found by a classpath scan under basePackage.
 * Reflections runs EstSubTypesScanner while it is being constructed, and that fills the scanner's
 * store, a map from type names to class names. The store is read only after the scan. Each class
 * listed under a key that matches the packageName regex is loaded, and its public static final
 * values are copied into one map.
 */
package est.commons.configuration.constfilter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

/**
 * Reads the constants of the classes under a base package whose superclass or interface name
 * matches a regex.
 */
public class ConstFilter {
	private static final Logger LOGGER = Logger.getLogger(ConstFilter.class);

	/**
	 * Each public static final field becomes namespace.SimpleClassName.FIELD; null when no such
	 * field is found.
	 */
	public static Map<String, Object> getConst(String basePackage, String packageName, String namespace) {
		EstSubTypesScanner scanner = new EstSubTypesScanner();
		scanner.setPackageName(packageName);
		new Reflections(new ConfigurationBuilder()
				.filterInputsBy(new FilterBuilder().includePackage(basePackage))
				.setUrls(ClasspathHelper.forPackage(basePackage))
				.setScanners(scanner));
		Map<String, Object> map = new HashMap<String, Object>();
		for (String superType : scanner.getStore().keySet()) {
			if (!superType.matches(packageName)) {
				continue;
			}
			for (String className : scanner.getStore().get(superType)) {
				try {
					Class<?> c = Class.forName(className);
					for (Field f : c.getFields()) {
						if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
							// Two scanned classes with the same simple name overwrite each other's
							// entries.
							map.put(namespace + "." + c.getSimpleName() + "." + f.getName(), f.get(null));
						}
					}
				} catch (Exception e) {
					// A class that fails to load or read is logged and skipped, and the other
					// classes are still collected.
					LOGGER.info("loading constants of " + className + " error", e);
				}
			}
		}
		return map.isEmpty() ? null : map;
	}
}
