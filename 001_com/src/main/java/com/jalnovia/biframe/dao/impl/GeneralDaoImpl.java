package com.jalnovia.biframe.dao.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Base of the Hibernate DAOs of entity T with id type PK. Set its sessionFactory (or
 * hibernateTemplate) in the Spring XML.
 */
public abstract class GeneralDaoImpl<T, PK extends Serializable> extends HibernateDaoSupport {

	/**
	 * Runs hql with values bound to its "?" parameters in order and returns one page of the result:
	 * maxResults rows from row firstResult (counted from 0). A firstResult or maxResults below 1
	 * sets no bound.
	 */
	public List executeHqlQueryList(final String hql, final Object[] values, final int firstResult,
			final int maxResults) {
		return getHibernateTemplate().execute(new HibernateCallback<List>() {
			public List doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						query.setParameter(i, values[i]);
					}
				}
				if (firstResult > 0) {
					query.setFirstResult(firstResult);
				}
				if (maxResults > 0) {
					query.setMaxResults(maxResults);
				}
				return query.list();
			}
		});
	}
}
