/*
 * Entity subclass that adds one more class name, className2, with a plain getter and setter.
 */
package com.obdenix.sab.metadb;

/**
 *  带有附加类名className2的数据库映射实体
 */
public class Entity2 extends Entity {

    private String className2;

    public String getClassName2() {
        return className2;
    }

    public void setClassName2(String className2) {
        this.className2 = className2;
    }
}
