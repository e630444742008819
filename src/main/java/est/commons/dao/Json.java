/*
 * An insertion-ordered map from names to values that carries both data and query criteria for the
 * DAO layer. It can be built from JSON text through Gson, from another Json, from a bean's
 * readable properties or from a chosen subset of keys. The short getters convert values through U.
 * The a-prefixed methods store Hibernate Restrictions, wrapped in criteria objects, under property
 * keys. toBean copies the entries onto a new bean.
 */
package est.commons.dao;

import com.google.gson.Gson;

import est.commons.U;
import est.commons.dao.criteria.BetweenObject;
import est.commons.dao.criteria.ConnectObject;
import est.commons.dao.criteria.GreatEqualObject;
import est.commons.dao.criteria.GreatThanObject;
import est.commons.dao.criteria.LessEqualObject;
import est.commons.dao.criteria.LessThanObject;
import est.commons.dao.criteria.LikeObject;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.pojo.javassist.JavassistLazyInitializer;

public class Json extends LinkedHashMap<String,Object> {
	private static final long serialVersionUID = -1749950892164263962L;
	public Json(String key, Object value){
		put(key, value);
	}
	/**
	 * Gson turns each array element into a Json; any number inside it comes back as a Double.
	 */
	public static Json[] parseJsonArray(String jsonString){
		Gson gson = new Gson();
		return gson.fromJson(jsonString, Json[].class);
	}
	public Json(String jsonString){
		Gson gson = new Gson();
		// Gson reads JSON numbers as Double when the target is Object, so {"id":1} stores 1.0. The
		// HashMap also drops the key order of the text.
		putAll(gson.fromJson(jsonString, HashMap.class));
	}
	public Json() {

	}
	//copy
	public Json(Json json){
		if(json==null){
			return;
		}
		Iterator<Map.Entry<String, Object>> iterator = json.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			// Copies one level deep; nested maps and lists are shared with the source.
			a(entry.getKey(), entry.getValue());
		}
	}
	public Json(final Object obj) {
		try {
			final Map<String, String> map = EstBeanUtils.getBeanUtils().describe(obj);
			for(final String property : map.keySet()){
				// describe supplies the property names and "class" is skipped. Values are then
				// read with their own types, not as describe's strings.
				if("class".equals(property)){
					continue;
				}
				
				Object value = PropertyUtils.getProperty(obj,property);
				// Hibernate proxy values are left out. An exception anywhere is printed, and the
				// properties copied so far remain.
				if((value instanceof HibernateProxy) || (value instanceof JavassistLazyInitializer) ){
					continue;
				}
				
				a(property, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}   
	   
	}
	public Json(Json data,String includeProperties){
		if(data == null)
			return ;
		// Names are split on single spaces or commas, so "id, name" gives "id", "" and "name".
		// Empty names and keys whose value is null or absent are skipped.
		for ( String id : includeProperties.split(" |,") ) {
			if(data.get(id) == null || "".equals(id.trim())){
				continue;
			}
			// Doubles go through l(), so whole numbers that Gson parsed as Double are stored as
			// Long.
			if (data.get(id) instanceof Double) {
				put(id,data.l(id));
			} else {
				put(id,data.get(id));
			}
		}
	}
	public Json a(String key, Object value){
		put(key, value);
		return this;
	}
	
	public Long l(String name) {
		return U.toLong(o(name));
	}
	
	public Object o(String name) {
		return get(name);
	}

	public Double d(String name) {
		return U.toDouble(o(name));
	}
	
	public String s(String name) {
		Object value = get(name);
		if (value == null)
			return "";
		return value.toString();
	}
	
	public Integer i(String name) {
		return U.toInteger(o(name));
	}
	
	public Boolean b(String name) {
		Object value = get(name);
		if (value == null)
			return null;
		// A value whose l() is 1 counts as true. Any other value is parsed from its string form
		// with Boolean.parseBoolean, which ignores case. A null value gives null, not false.
		Long l = l(name);
		if (l != null && l.equals(1L))
			return true;
		return Boolean.parseBoolean(s(name));
	}
	
	public Long[] toLongArray(String name) {
		return U.toLongArray(s(name));
	}
	
	public List<Long> toLongList(String name) {
		Object value = o(name);
		// List values go to U's list overload. Anything else is converted from s(name), so an
		// absent key passes an empty string.
		if ( value instanceof List ) {
			return U.toLongList((List)value);
		}
        return U.toLongList(s(name));
    }
	
	public Double[] toDoubleArray(String name) {
		return U.toDoubleArray(s(name));
	}
	
	public List<Double> toDoubleList(String name) {
		Object value = o(name);
		if ( value instanceof List ) {
			return U.toDoubleList((List)value);
		}
        return U.toDoubleList(s(name));
    }
	
	public String[] toStringArray(String name) {
		return U.toStringArray(s(name));
	}
	
    public List<String> toStringList(String name) {
    	Object value = o(name);
    	if ( value instanceof List ) {
			return U.toStringList((List)value);
		}
    	return U.toStringList(s(name));
    }
    
	public Object toBean(Class<?> clazz) {
		try {
			// Any failure, such as a class without a public no-arg constructor, throws.
			Object o = clazz.newInstance();
			// The map's keys are used as the bean's property names.
			EstBeanUtils.getBeanUtils().copyProperties(o, this);
			return o;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	//add NotEqual
	public Json aNE(String name,Object obj) {
		if(obj instanceof EstCriteria){
			return a(name,obj);
		}else{
			// Stored under the plain name, replacing any value already held there.
			return a(name,Restrictions.ne(name, obj));
		}
	}
	//add GreatEqual
	public Json aGE(String name,Object obj) {
		if(obj instanceof EstCriteria){
			return a(name,obj);
		}else{
			Criterion c= Restrictions.ge(name, obj);
			// Range bounds use suffixed keys so they can coexist: aGE("age",18).aLE("age",60)
			// holds ageGE and ageLE next to any plain "age" entry.
			return a(name+"GE",new GreatEqualObject(c,obj));
		}
	}
	//add INOperator
	@SuppressWarnings("rawtypes")
	public Json aIN(String name,Collection obj) {
		return a(name,Restrictions.in(name, obj));
	}
	//add Like
	public Json aLike(String name,Object obj) {
		if(obj instanceof EstCriteria){
			return a(name,obj);
		}else{
			// No wildcards are added, so any % must already be in obj. A null obj throws
			// NullPointerException.
			String v = obj.toString();
			Criterion c =  Restrictions.like(name, v);
			return a(name,new LikeObject(c,v));
		}
	}
	public Date date(String name,String pattern){
		Object value = o(name);
		if(value instanceof Date){
			return (Date)value;
		}else{
			// Values that are not Dates are parsed from their string form with pattern; an absent
			// key throws NullPointerException.
			return U.parseDate(value.toString(),pattern);
		}
	}
	
	//add LessEqual
	public Json aLE(String name,Object obj) {
		if(obj instanceof EstCriteria){
			return a(name,obj);
		}else{
			Criterion c = Restrictions.le(name, obj);
			return a(name+"LE",new LessEqualObject(c,obj));
		}
	}
	//add GreatThan
	public Json aGT(String name,Object obj) {
		if(obj instanceof EstCriteria){
			return a(name,obj);
		}else{
			Criterion c = Restrictions.gt(name, obj);
			return a(name+"GT",new GreatThanObject(c,obj));
		}
	}
	//add LessThan
	public Json aLT(String name,Object obj) {
		if(obj instanceof EstCriteria){
			return a(name,obj);
		}else{
			Criterion c = Restrictions.lt(name, obj);
			return a(name+"LT",new LessThanObject(c,obj));
		}
	}
	//add between
	public Json aBetween(String name,Object start,Object end) {
		// NE, IN, LIKE and BETWEEN use the plain property key, so a second such condition on the
		// same property replaces the first.
		Criterion c = Restrictions.between(name, start, end);
		return a(name,new BetweenObject(c,start,end));
	}
	
	public Json aConnect(String name, Class<?> entity, String id, String parentId, Object value){
		return a(name,new ConnectObject(entity,id,parentId,value));
	}
	
	
	//移除空元组
	public Json removeEmpty(String props, Object e) {
		for ( String id : props.split(" |,") ) {
			// Removes each listed key whose value is null or equals e, so removeEmpty("name,code",
			// "") drops empty strings.
			if(o(id) == null){
				remove(id); 
			}else if(o(id).equals(e)) {
				remove(id);
			}
		}
		return this;
	}
	//移除属性
	public Json removeProps(String props) {
		for ( String id : props.split(" |,") ) {
			remove(id);
		}
		return this;
	}
}
