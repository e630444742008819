/*
 * Generic data-access contract for entities of type T. Criteria, order and changed fields are
 * passed as Json maps, or as an HQL string with one value. Results come back as an entity, a list
 * or a paged QueryResult. Lookup methods are declared as read-only transactions; the update,
 * persist, delete and merge methods are declared read-write.
 */
package est.commons.dao;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public interface BaseDao<T> {

	// 通过ID查找
	@Transactional(readOnly = true)
	T findById(Long id);

	// 通过属性查找第一条记录
	@Transactional(readOnly = true)
	T findOne(Json criteria);
	
	//通过hql查询语句,可以使用参数
	@Transactional(readOnly = true)
	T findOne(String hql, Object value);
	
	// 通过属性来查找
	@Transactional(readOnly = true)
	List<T> find(Json criteria);
	
	// 可以根据order来排序
	@Transactional(readOnly = true)
	QueryResult<T> find(Json criteria, Json order, int firstResult, int maxResults);
	
	@Transactional(readOnly = true)
	QueryResult<T> findAll(int firstResult, int maxResults);

	@Transactional(readOnly = true)
	int findCount(Json criteria);

	// 通过属性名找属性值
	@Transactional(readOnly = true)
	Object getProperty(Long instanceId, String propertyName);

	// 改变属性值
	@Transactional
	T update(Long instanceId, String propertyName, Object newValue);
 
	
	// 改变属性值
	@Transactional
	T update(Long id, Json data);
	
	// 改变属性值
	@Transactional
	T update(T entity);
	
	// 新增或更新对象
	@Transactional
	T persist(Json data);
	
	//可以批量新增或者批量更新  map <where> -> <update>
	@Transactional
	void update(Map<Json,Json> data);
	//如果记录不存在形成新的
	@Transactional
	void update2(Map<Json,Json> data);
	
	//新增
	@Transactional
	T persist(T entity);
	
	// 删除对象
	@Transactional
	void delete(T entity);
	
	//删除指定的id
	@Transactional
	void delete(Long id);
	
	@Transactional
	void persist(List<?> entities);

	@Transactional
	void persistWithId(List<?> entities);
	
	@Transactional
	void persist(List<?> entities, boolean assignment); 
	
	/**
	 * A second delete(List) overload would clash with this one, because List<Json> and List<T>
	 * erase to the same type. The entity variant is named deleteByEntity for that reason, and
	 * update2 sits beside update(Map) the same way.
	 */
	@Transactional
	void delete(List<Json> criteria);
	
	@Transactional
	void deleteByEntity(List<T> entities);
 
	@Transactional
	void mergeInto(List<T> entities, String[] parameters);

	@Transactional(readOnly = true)
	List<T> find(String hql, Object value);	
}
