/*
 * Fills an existing object from the current row by reflection. Each public setter annotated
 * PropertyDescription with persistant=true is matched to a column, taken from the annotation's
 * columnName or derived from the setter name. Its value is read, converted toward the setter's
 * parameter type, and passed to the setter. Missing columns and null values are skipped. Only
 * annotations on setters are read; getter annotations have no effect here.
 */
package com.obdenix.dao.jdbc.helper;

import com.obdenix.dao.domain.PropertyDescription;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.sql.TIMESTAMP;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseEntityRowMapper {
	protected final Log logger = LogFactory.getLog(getClass());
	protected void mapRow(Object obj, ResultSet rs, int rowNumber) throws SQLException {
		logger.debug("-----------------"+obj+"\t"+rowNumber);
		PropertyDescription ann = null;
		// Counts persistent setters whether or not their column is present, so a row containing
		// none of the columns still passes the final check.
		int persistentSetterCount = 0;
		// getMethods includes inherited public methods, so a subclass of BaseEntity also maps the
		// BaseEntity fields and objid through IdEntity.setId.
		for (Method m : obj.getClass().getMethods()) {
			logger.debug("Method:"+m.getName());
			if (m.getName().startsWith("set")) {
				logger.debug("is set method, check ann");
				// Reset on each setter so that an earlier setter's annotation is never reused for
				// an unannotated one.
				ann = null;
				if (m.isAnnotationPresent(PropertyDescription.class)) {
					ann = m.getAnnotation(PropertyDescription.class);
				}
				if (ann!=null&&ann.persistant()) {
					persistentSetterCount++;
					String columnName = ann!=null?ann.columnName():null;
					logger.debug("columnName:"+columnName);
					// Fallback derives the name from the setter, for example setClsid gives clsid.
					if(StringUtils.isEmpty(columnName)){
						columnName = MapperUtils.getPropertyName(m.getName());
				}
					logger.debug("propertyName:"+columnName);
					if(columnName!=null){
						int i = -1;
						try{	//check column in resultset
							// findColumn throws when the column is absent; catching it lets one
							// mapper serve queries that select only some columns.
							i = rs.findColumn(columnName);
						}catch(SQLException ex){
							logger.debug("can not find "+columnName+" in resultset!");
							continue;
						}
						Object o = rs.getObject(i);
						if (o != null) {
							// The sqlType comes from the setter's annotation; only TIMESTAMP (a
							// positive value) triggers a re-read through getTimestamp.
							int _sqlType = ann.sqlType();
							if(_sqlType>0){
								//java.util.Date,java.sql.Timestame
								logger.debug(columnName+"\t使用SQLTYPE："+_sqlType);
								if(_sqlType==Types.TIMESTAMP)
									o = rs.getTimestamp(i);
							}
							Class pc = m.getParameterTypes()[0];
							logger.debug(columnName+"\t"+o.getClass()+"\t"+o+"\t"+pc);
							// For a primitive parameter such as int.class the driver's wrapper
							// class never matches, so primitives always go through conversion.
							if(pc.equals(o.getClass())==false)
							{
								logger.debug(o.getClass()+"==>"+pc);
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
								
								// Both java.sql.Date and oracle.sql.TIMESTAMP are re-read as a
								// Timestamp and wrapped in java.util.Date with the same
								// milliseconds.
								if(o instanceof Date||o instanceof TIMESTAMP){
									Timestamp d = rs.getTimestamp(i);
									o = new java.util.Date(d.getTime());
								}
								// A char setter takes the first character of a string; an empty
								// string is left as it is.
								if(pc.equals(char.class)&&o instanceof String){
									String s = (String) o;
		                            if (s.length() >0) {
		                                o = s.toCharArray()[0];
		                            }
								}
								// Only the Boolean wrapper is handled: '1' or "1" after trimming
								// gives true, anything else false, so " 1 " is true and "Y" is
								// false.
								if(pc.equals(Boolean.class)){
		                            if(o instanceof Character){
		                            	o = o.equals('1');
		                            }
		                            if(o instanceof String){
		                            	o = ((String)o).trim().equals("1");
		                            }
		                        }
	                            
		                    	// Reads the Clob in 100-character chunks into a String; on
		                    	// IOException the error is logged and o remains the Clob.
		                    	if (o instanceof Clob) {	//处理clob
	                                Clob lob = (Clob) o;
	                                Reader ss = lob.getCharacterStream();
	                                BufferedReader br = new BufferedReader(ss);
	                                CharArrayWriter cw = new CharArrayWriter();
	                                try {
	                                    char[] cbuf = new char[100];
	                                    int r = -1;
	                                    while ((r = br.read(cbuf)) != -1) {
	                                        cw.write(cbuf, 0, r);
	                                    }
	                                    cw.flush();
	                                    o = cw.toString();
	                                    cw.close();
	                                    ss.close();
	                                } catch (IOException ex) {
	                                	logger.error(ex.getMessage());
	                                }
	                            }
							}
							logger.debug(columnName+" converted value:"+o);
							try{
								// Any reflection or setter failure is rethrown as SQLException
								// naming the setter, its parameter type, the column and the
								// value's class.
								m.invoke(obj, o);
							}catch(Exception e){
								StringWriter sw = new StringWriter();
								e.printStackTrace(new PrintWriter(sw));
								logger.error(sw.toString());
								e.printStackTrace();
								throw new SQLException(m.getName()+"("+pc+")"+"\t"+columnName+"("+o.getClass()+")"+"\t"+e.getMessage());
							}
						}
						else{
							logger.debug(columnName+" is null!");
						}
					}
					else{
						logger.debug("No ColumnName Found!");
					}
				}
				else{
					logger.debug("no annotation found!");
				}
			}
		}
		// Thrown after the loop when the class has no persistent annotated setter at all, for
		// example a plain bean without annotations.
		if(persistentSetterCount==0)
			throw new SQLException("类["+obj.getClass()+"]没有指定任何属性进行数据库映射！");
	}
}
