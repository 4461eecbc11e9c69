/*
 * Maps a Hibernate property to an Oracle BLOB column. On read it returns a Hibernate Blob built
 * from the column's binary stream, or null when the column is null or building the Blob fails. On
 * write it copies the whole value into memory and binds the bytes through Spring's Oracle LOB
 * handler, which reaches the native connection through a DBCP extractor. Values are treated as
 * immutable, so a copy is the same reference.
 */
package com.obdenix.sab.metadb.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.UserType;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.OracleLobHandler;
import org.springframework.jdbc.support.nativejdbc.CommonsDbcpNativeJdbcExtractor;

/**
 * 扩展Oracle的Blob字段
 */
public class ByteArrayBlobType implements UserType{
    private Logger log = Logger.getLogger(getClass());
    public int[] sqlTypes() {
        return new int[]{
            Types.BLOB};
    }

    public Class returnedClass() {
        return String.class;
    }

    public boolean equals(Object x, Object y) {
        return ObjectUtils.equals(x, y);
    }

    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        // A null stream means SQL NULL, so null is returned without building a Blob.
        InputStream blobReader = rs.getBinaryStream(names[0]);
        if(blobReader==null) return null;
        
        // The column's stream is fetched a second time for the Blob; any exception here is dropped
        // and falls through to the null return.
        try{
	        return Hibernate.createBlob(rs.getBinaryStream(names[0]));
        }catch (Exception e) {
		}
		return null;
    }

    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (value == null) {
            // A null value binds as SQL NULL typed BLOB, the single type declared by sqlTypes.
            st.setNull(index, sqlTypes()[0]);
        } else {
        	try{
	            // The value must be a java.sql.Blob; any other type fails the cast and surfaces as
	            // the HibernateException below.
	            Blob blob = (Blob) value;
	            InputStream blobReader =blob.getBinaryStream();
	            int len;
	            byte[] buffer=new byte[1024];
	            ByteArrayOutputStream os =new ByteArrayOutputStream();
	            // Copies in 1024-byte chunks until read returns -1, so the whole content is held
	            // in memory before it is bound.
	            while((len=blobReader.read(buffer))!=-1){
	            	os.write(buffer,0,len);
	            }
	            os.close();
	            
	            // The handler needs the native extractor to reach the Oracle connection behind the
	            // DBCP pool; a new pair is built on every write.
	            CommonsDbcpNativeJdbcExtractor nativeJdbcExtractor = new CommonsDbcpNativeJdbcExtractor();
	    		OracleLobHandler lobHandler = new OracleLobHandler();
	    		lobHandler.setNativeJdbcExtractor(nativeJdbcExtractor);
	            LobCreator lobCreator = lobHandler.getLobCreator();
	            
	            log.info("Use LobCreator to save blob:"+os.size());
	            lobCreator.setBlobAsBytes(st, index, os.toByteArray());
	            
            }catch (Exception e) {
    			throw new HibernateException(e.getMessage(),e);
    		}
        }

    }

    

    public Object deepCopy(Object value) {
        // No copy is made and the same reference is returned, which matches isMutable returning
        // false.
        return (Blob)value;
    }

    public boolean isMutable() {
        return false;
    }

}
