/*
 * Spring row mapper for tables that need no annotations. For each row it asks getObject for a
 * target, then copies each column into the bean property named by the lower-cased column name,
 * using commons-beanutils. Columns with no matching property are skipped with a warning.
 * BigDecimal values are narrowed to the property's int, float or double type. Any failure surfaces
 * as SQLException.
 */
package com.obdenix.dao.jdbc.helper;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public abstract class BaseCommonRowMapper implements ParameterizedRowMapper {
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Called once per row; returning the same instance every time would make every mapped row the
	 * same object. A null result fails at obj.getClass() and is rethrown as SQLException.
	 */
	public abstract Object getObject() throws Exception;
	
	public Object mapRow(ResultSet rs, int row) throws SQLException {
		Object obj = null;
		try {
			obj = getObject();
			logger.info("get mapper object:"+obj.getClass());
		}
		catch(Exception ex)
		{
			throw new java.sql.SQLException(ex.getMessage());
		}
		
		ResultSetMetaData meta = rs.getMetaData();
		// JDBC columns are 1-based; a column USER_NAME is looked up as property user_name.
		for(int j=1;j<=meta.getColumnCount();j++)
	 	{
	 		String columnName = meta.getColumnName(j);
	 		Object o = rs.getObject(j);
	 		PropertyDescriptor pd = null;
			try {
				pd = PropertyUtils.getPropertyDescriptor(obj, columnName.toLowerCase());
				if(pd==null){
					logger.warn("Can not find property by name:"+columnName);
					continue;
				}
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new java.sql.SQLException(e.getMessage());
                    }
	 		
	 		if(o!=null)
                    {
                        Class pc = pd.getPropertyType();
                        // Conversion depends on the target property type. A BigDecimal 3.7 into an
                        // int property becomes 3, because intValue truncates. Other property
                        // types, such as long or BigDecimal, receive the value unchanged.
                        if (o instanceof BigDecimal) {
                            if (pc.equals(int.class) || pc.equals(Integer.class)) {
                                o = ((BigDecimal) o).intValue();
                            }
                            else if (pc.equals(float.class) || pc.equals(Float.class)) {
                                o = ((BigDecimal) o).floatValue();
                            }
                            else if (pc.equals(double.class) || pc.equals(Double.class)) {
                                o = ((BigDecimal) o).doubleValue();
                            }
                        }
                    }
	 		//需要考虑column和正常的crud的column大小写兼容
                    if (o != null)
                        try {
                                // A null value leaves the property untouched. A failing set is
                                // logged and thrown, so no row comes back with the property unset.
                                PropertyUtils.setProperty(obj, columnName.toLowerCase(), o);
                        } catch (Exception e) {
                                // Logs the column, the value and its class before rethrowing,
                                // since the SQLException carries only the message.
                                logger.error(e.getMessage() + "\t" + columnName + "\t" + o.getClass() + "\t" + o);
                                throw new java.sql.SQLException(e.getMessage());
                        }
	 	}
		return obj;
	}
}
