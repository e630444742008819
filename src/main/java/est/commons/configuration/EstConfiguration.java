/*
 * Merges up to five configuration sources into one: a database table, constants gathered by
 * ConstFilter, a properties file, a supplied map and classpath properties resources. Each setter
 * stores its input, builds its source and, if that works, passes it to addConfig with a fixed slot
 * number. addConfig rebuilds the composite in slot order. CompositeConfiguration answers a key
 * from the first added source that holds it, so a lower slot wins whatever order the setters run
 * in. configObject copies a prefixed subset onto a bean. setSingleton publishes this instance
 * through a field named by a string.
 */
package est.commons.configuration;

import est.commons.configuration.constfilter.ConstFilter;
import est.commons.dao.EstBeanUtils;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;
import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

public class EstConfiguration extends CompositeConfiguration{
	private static final Logger LOGGER = Logger.getLogger(EstConfiguration.class);
	/**
	 * addConfig scans the slots from CI_MIN to CI_MAX inclusive, so a slot outside this range is
	 * stored but never added. Lower slots are asked first: database, then constants, file, system
	 * map, defaults.
	 */
	private static final Integer CI_MIN = 0;
	private static final Integer CI_MAX = 10;
	private static final Integer CI_DB = 1;
	private static final Integer CI_CONST = 2 ;
	private static final Integer CI_FILE = 3;
	private static final Integer CI_SYSTEM = 4;
	private static final Integer CI_DEFAULT = 5;

 
	private Map<String, Object> dbConfig;
	private String fileConfig;
	private Map<String, Object> systemConfig;
	private Map<String, String> constConfig;
	private Map<String, String> propertiesConfig;
	private String singleton ;
	
	/**
	 * Maps each slot to its current source; setting a slot again replaces the source held there.
	 */
	private Map<Integer, Configuration> configMap = new HashMap<Integer, Configuration>();
	private PropertiesConfiguration defaultConfiguration = null ;

	//获取属性
	public void configObject(Object obj, String prefix){
		// subset strips the prefix and its dot, so with prefix "mail" the key "mail.host" sets
		// property "host" on obj. Each value goes in as a string, except list values, which go in
		// whole. A key that fails to set is printed, and the remaining keys are still set.
		Configuration conf= subset(prefix);
		Iterator<String> itr = conf.getKeys();
		while(itr.hasNext()){
			String key = itr.next();
			try {
				Object o = conf.getString(key);
				if(conf.getProperty(key) instanceof Collection){
					o = conf.getProperty(key);
				}
				EstBeanUtils.getBeanUtils().setProperty(obj, key, o);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void addConfig(Configuration c, Integer index) {
		// Every source is removed and then added back from CI_MIN up, because
		// CompositeConfiguration keeps the order of adding. For example, calling setFileConfig and
		// then setDbConfig ends with the order db, file.
		for(Map.Entry<Integer, Configuration> entry : configMap.entrySet()){
			if(entry.getValue() != null)
				removeConfiguration(entry.getValue());
		}
		configMap.put(index, c);
		for (int i = CI_MIN; i<=CI_MAX; i++){
			if(configMap.get(i)!=null){
				this.addConfiguration(configMap.get(i));
			}
		}
		
	}
	
	public Map<String, Object> getDbConfig() {
		return dbConfig;
	}
	public void setDbConfig(Map<String, Object> dbConfig) {
		this.dbConfig = dbConfig;
		Configuration c= createDbConfiguration();
		if(c!= null){
			addConfig(c,CI_DB);
		}
	}
	public String getFileConfig() {
		return fileConfig;
	}
	public void setFileConfig(String fileConfig) {
		this.fileConfig = fileConfig;
		Configuration c = createFileConfiguration();
		if(c!= null){
			addConfig(c,CI_FILE);
		}
		 
	}

	public Map<String, Object> getSystemConfig() {
		return systemConfig;
	}

	public void setSystemConfig(Map<String, Object> systemConfig) {
		this.systemConfig = systemConfig;
		Configuration c = createSystemConfiguration();
		if(c!= null){
			addConfig(c,CI_SYSTEM);
		}
	}

	public Map<String, String> getConstConfig() {
		return constConfig;
	}

	public void setConstConfig(Map<String, String> constConfig) {
		this.constConfig = constConfig;
		Configuration c = createConstConfiguration();
		if(c!= null){
			addConfig(c,CI_CONST);
		}
	}
	
	
	private EstDatabaseConfiguration createDbConfiguration(){
		// All four keys must be present, or no database source is added. dataSource must be a
		// DataSource and the other three Strings, or the casts throw.
		if(dbConfig==null||dbConfig.get("dataSource")==null||dbConfig.get("tableName")==null||dbConfig.get("keyColumn")==null
				||dbConfig.get("valueColumn")==null){
			return null;
		}
		return new EstDatabaseConfiguration((DataSource)dbConfig.get("dataSource"), (String)dbConfig.get("tableName"), (String)dbConfig.get("keyColumn"), (String)dbConfig.get("valueColumn"));
	}
	
	
	
	private PropertiesConfiguration createFileConfiguration(){
		if(fileConfig==null){
			return null;
		}
		try {
			// A load failure is printed and returns null, so setFileConfig keeps the path but adds
			// no source.
			return new PropertiesConfiguration(this.fileConfig); 
		} catch (ConfigurationException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private PropertiesConfiguration createDefaultConfiguration(){
		if(propertiesConfig==null||propertiesConfig.get("location")==null||propertiesConfig.get("packageName")==null){
			return null;
		}else{
			try{
				// location is a name pattern whose "*" becomes the regex ".*", so "*.properties"
				// becomes ".*.properties". Only classpath roots that hold packageName are scanned.
				String include = propertiesConfig.get("location").replace("*", ".*");
				ResourcesScanner resourcesScanner = new ResourcesScanner();
				Reflections reflections = new Reflections(new ConfigurationBuilder()
		   		.filterInputsBy(new FilterBuilder().include(include))
		   		.setUrls(ClasspathHelper.forPackage(propertiesConfig.get("packageName")))
		   		.setScanners(resourcesScanner));
				PropertiesConfiguration pc = new PropertiesConfiguration();
				// Each matching resource is loaded as UTF-8 and appended into one configuration. A
				// resource that fails is logged and skipped. The store maps file names to their
				// classpath paths.
				for(String name : resourcesScanner.getStore().values()){
					try(InputStream in = this.getClass().getResourceAsStream("/"+name)){
						PropertiesConfiguration c = new PropertiesConfiguration();
						c.load(in,"UTF-8");
						pc.append(c);
					}catch(Exception ex){
						LOGGER.info("loading config from file "+name+" error",ex);
					}
				}
				return pc;
			}catch(Exception e){
				LOGGER.info("no default configuration is found.");
				e.printStackTrace();
				return null;
			}
		}
	}
	
	
	private MapConfiguration createSystemConfiguration(){
		if(systemConfig==null){
			return null;
		}
		return new MapConfiguration(this.systemConfig);
	}
	
	private MapConfiguration createConstConfiguration(){
		// Needs basePackage, packageName and namespace; a null map from ConstFilter also leaves
		// the constants source out.
		if(constConfig==null||constConfig.get("basePackage")==null||constConfig.get("packageName")==null||constConfig.get("namespace")==null){
			return null;
		}
		Map<String, Object> map = ConstFilter.getConst(constConfig.get("basePackage"), constConfig.get("packageName"), constConfig.get("namespace"));
		if(map == null){
			return null;
		}
		return new MapConfiguration(map);
	} 


	public String getSingleton() {
		return singleton;
	}


	public void setSingleton(String singleton) {
		this.singleton = singleton;
		// Everything before the last dot names a class and the rest names a public field, so
		// "a.b.Holder.config" gives class a.b.Holder and field config. A value without a dot is
		// only stored.
		int index = this.singleton.lastIndexOf('.');
		if(index == -1){
			return ;
		}
		String className = singleton.substring(0,index);
		String fieldName = singleton.substring(index+1);
		Class<?> c = null;
		try {
			c = Class.forName(className);
			// A new instance is made through the no-arg constructor and the field is set to this
			// configuration. Reflection ignores the instance argument when the field is static.
			// Any failure is printed and not rethrown.
			c.getField(fieldName).set(c.newInstance(), this);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}


	public void setPropertiesConfig(Map<String, String> propertiesConfig) {
		this.propertiesConfig = propertiesConfig;
		// If location or packageName is missing, or scanning fails, the result is null and no
		// default source is added.
		this.defaultConfiguration = createDefaultConfiguration();
		if(this.defaultConfiguration != null){
			addConfig(defaultConfiguration, CI_DEFAULT); //最低优先级
		}
	}


	public Map<String, String> getPropertiesConfig() {
		return propertiesConfig;
	}

	 
	
}
