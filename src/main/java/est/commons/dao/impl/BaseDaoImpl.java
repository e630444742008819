/*
 * Adds MyBatis queries to the Hibernate DAO base; each statement id is prefixed with the runtime
 * subclass's fully qualified name and a dot, so mapper namespaces must match concrete DAO class
 * names.
 */
package est.commons.dao.impl;

import est.commons.dao.Json;

import java.util.List;

import org.mybatis.spring.SqlSessionTemplate;

public abstract class BaseDaoImpl<T> extends BaseHibernateDaoImpl<T> {

	private SqlSessionTemplate sqlSessionTemplate;

	public List<Json> selectList(String statement, Object param) {
		// For example, statement "list" in subclass a.b.UserDao runs "a.b.UserDao.list".
		return getSqlSessionTemplate().selectList(getClass().getName() + "." + statement, param);
	}

	public Long selectTotalSize(String statement, Object param) {
		// The mapped statement must return one Long; selectOne fails if it yields several rows.
		return (Long) getSqlSessionTemplate().selectOne(getClass().getName() + "." + statement, param);
	}

	public final void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
	}
	
	public final SqlSessionTemplate getSqlSessionTemplate(){
		return sqlSessionTemplate;
	}
}
