package est.commons.dao.impl;

import est.commons.dao.BaseDao;
import est.commons.dao.EstBeanUtils;
import est.commons.dao.EstCriteria;
import est.commons.dao.Json;
import est.commons.dao.QueryResult;
import est.commons.dao.criteria.ConnectObject;
import est.commons.dao.criteria.JoinObject;
import est.commons.dao.criteria.LikeObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Criteria;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

/**
 * BaseDao over a Hibernate SessionFactory. Each call works on the factory's current session, so it
 * must run inside a transaction, as the @Transactional marks on BaseDao give. The entity class is
 * the type argument of the subclass, e.g. UserDao extends BaseDaoImpl&lt;User&gt;.
 */
public abstract class BaseHibernateDaoImpl<T> implements BaseDao<T> {

	private SessionFactory sessionFactory;
	protected final Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public BaseHibernateDaoImpl() {
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * One restriction per entry; an EstCriteria, Criterion, JoinObject or ConnectObject value adds
	 * its own, null means "is null" and any other value "equals".
	 */
	protected Criteria createCriteria(Json criteria) {
		Criteria c = getSession().createCriteria(entityClass);
		if (criteria != null) {
			for (Map.Entry<String, Object> e : criteria.entrySet()) {
				c.add(toCriterion(e.getKey(), e.getValue()));
			}
		}
		return c;
	}

	private Criterion toCriterion(String key, Object value) {
		if (value instanceof LikeObject && ((LikeObject) value).getCriterion() == null) {
			return Restrictions.like(key, ((LikeObject) value).getObj());
		} else if (value instanceof EstCriteria) {
			return ((EstCriteria) value).getCriterion();
		} else if (value instanceof Criterion) {
			return (Criterion) value;
		} else if (value instanceof JoinObject) {
			return ((JoinObject) value).getCriterion(key);
		} else if (value instanceof ConnectObject) {
			return ((ConnectObject) value).getCriterion(key, getSession());
		} else if (value == null) {
			return Restrictions.isNull(key);
		}
		return Restrictions.eq(key, value);
	}

	private String getIdName() {
		return sessionFactory.getClassMetadata(entityClass).getIdentifierPropertyName();
	}

	public T findById(Long id) {
		return getSession().get(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	public T findOne(Json criteria) {
		List<T> list = createCriteria(criteria).setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public List<T> find(Json criteria) {
		return createCriteria(criteria).list();
	}

	@SuppressWarnings("unchecked")
	public QueryResult<T> find(Json criteria, Json order, int firstResult, int maxResults) {
		Long total = Long.valueOf(findCount(criteria));
		Criteria c = createCriteria(criteria);
		if (order != null) {
			for (Map.Entry<String, Object> e : order.entrySet()) {
				c.addOrder("desc".equalsIgnoreCase(String.valueOf(e.getValue())) ? Order.desc(e.getKey())
						: Order.asc(e.getKey()));
			}
		}
		List<T> list = c.setFirstResult(firstResult).setMaxResults(maxResults).list();
		return new QueryResult<T>(list, total);
	}

	public QueryResult<T> findAll(int firstResult, int maxResults) {
		return find(null, null, firstResult, maxResults);
	}

	public int findCount(Json criteria) {
		return ((Long) createCriteria(criteria).setProjection(Projections.rowCount()).uniqueResult()).intValue();
	}

	/**
	 * The value, when not null, is bound to the query's one parameter, ordinal (?1) or named.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<T> find(String hql, Object value) {
		Query query = getSession().createQuery(hql);
		if (value != null) {
			query.setParameter(query.getParameterMetadata().collectAllParameters().iterator().next(), value);
		}
		return query.list();
	}

	public T findOne(String hql, Object value) {
		List<T> list = find(hql, value);
		return list.isEmpty() ? null : list.get(0);
	}

	public Object getProperty(Long instanceId, String propertyName) {
		try {
			return PropertyUtils.getProperty(findById(instanceId), propertyName);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public T update(Long instanceId, String propertyName, Object newValue) {
		T entity = findById(instanceId);
		try {
			EstBeanUtils.getBeanUtils().setProperty(entity, propertyName, newValue);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return entity;
	}

	public T update(Long id, Json data) {
		T entity = findById(id);
		copy(entity, data);
		return entity;
	}

	private void copy(Object entity, Json data) {
		try {
			EstBeanUtils.getBeanUtils().copyProperties(entity, data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public T update(T entity) {
		return (T) getSession().merge(entity);
	}

	/**
	 * Data carrying the id of an existing row updates that row; otherwise a new entity made from
	 * data is saved.
	 */
	@SuppressWarnings("unchecked")
	public T persist(Json data) {
		Long id = data.l(getIdName());
		T entity = id == null ? null : findById(id);
		if (entity != null) {
			copy(entity, data);
			return entity;
		}
		entity = (T) data.toBean(entityClass);
		getSession().save(entity);
		return entity;
	}

	public void update(Map<Json, Json> data) {
		update(data, false);
	}

	public void update2(Map<Json, Json> data) {
		update(data, true);
	}

	/**
	 * Every row matching a key gets that entry's value; with insert, a key that matches nothing
	 * makes a new row from the key and the value together.
	 */
	private void update(Map<Json, Json> data, boolean insert) {
		for (Map.Entry<Json, Json> e : data.entrySet()) {
			List<T> rows = find(e.getKey());
			for (T row : rows) {
				copy(row, e.getValue());
			}
			if (insert && rows.isEmpty()) {
				Json json = new Json(e.getKey());
				json.putAll(e.getValue());
				getSession().save(json.toBean(entityClass));
			}
		}
	}

	public T persist(T entity) {
		getSession().saveOrUpdate(entity);
		return entity;
	}

	public void delete(T entity) {
		getSession().delete(entity);
	}

	public void delete(Long id) {
		T entity = findById(id);
		if (entity != null) {
			getSession().delete(entity);
		}
	}

	public void persist(List<?> entities) {
		persist(entities, false);
	}

	public void persistWithId(List<?> entities) {
		persist(entities, true);
	}

	/**
	 * With assignment each entity keeps the id it carries instead of a generated one.
	 */
	public void persist(List<?> entities, boolean assignment) {
		for (Object entity : entities) {
			if (assignment) {
				getSession().replicate(entity, ReplicationMode.OVERWRITE);
			} else {
				getSession().save(entity);
			}
		}
	}

	public void delete(List<Json> criteria) {
		for (Json c : criteria) {
			for (T entity : find(c)) {
				getSession().delete(entity);
			}
		}
	}

	public void deleteByEntity(List<T> entities) {
		for (T entity : entities) {
			getSession().delete(entity);
		}
	}

	/**
	 * The row whose named properties equal the entity's gets the entity's other values; where
	 * there is none, the entity is inserted.
	 */
	public void mergeInto(List<T> entities, String[] parameters) {
		List<String> keys = Arrays.asList(parameters);
		for (T entity : entities) {
			Json values = new Json(entity);
			Json criteria = new Json();
			for (String p : parameters) {
				criteria.a(p, values.get(p));
			}
			T row = findOne(criteria);
			if (row == null) {
				getSession().save(entity);
				continue;
			}
			values.remove(getIdName());
			for (Map.Entry<String, Object> e : values.entrySet()) {
				if (!keys.contains(e.getKey())) {
					try {
						PropertyUtils.setProperty(row, e.getKey(), e.getValue());
					} catch (Exception ex) {
						throw new IllegalArgumentException(ex);
					}
				}
			}
		}
	}
}
