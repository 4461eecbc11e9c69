package com.obdenix.dao;

/**
 * The paging form that BaseDao.searchPage takes, with the query built from a bean.
 */
public class AbstractJdbcQueryForm extends AbstractJdbcQueryFormSimple {
}
