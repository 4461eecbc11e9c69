/*
 * Maps a Java type name and two sizes to a database column type.
 */
package com.obdenix.sab.cache;

public interface DBTypeMap
{
    /**
     * 通过Java类型获取对应的数据库列类型
     */
    public String getColumnType(String javaType, int length, int floatLength);
}
