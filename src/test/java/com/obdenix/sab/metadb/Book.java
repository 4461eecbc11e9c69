/*
 * A hand-mapped MetaObject subclass. MAPPING is the Hibernate 2 mapping for table T_BOOK, with ids
 * drawn from MetaDBIDGenerator under the name T_BOOK, and TABLE is the matching DDL;
 * MetaObjectTest adds MAPPING to the session factory and runs TABLE before each test. The static
 * onSave hook lets a test attach one save callback to every Book.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.metadb.lifecycle.IMetaDBOnDeleteCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnLoadCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnRemoveCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnSaveCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnUpdateCallback;

/** A MetaObject the test maps itself, as an application maps its own (table T_BOOK). */
public class Book extends MetaObject {

	/**
	 * Has no DOCTYPE of its own; MetaDBTestBase.factory prepends DTD before handing it to
	 * Hibernate.
	 */
	static final String MAPPING = "<hibernate-mapping><class name='com.obdenix.sab.metadb.Book' table='T_BOOK' lazy='false'>"
			+ "<id name='id' column='OBJID' type='java.lang.Integer'><generator class='com.obdenix.sab.metadb.MetaDBIDGenerator'>"
			+ "<param name='name'>T_BOOK</param></generator></id>"
			+ "<property name='title' column='TITLE' type='string'/>"
			+ "<property name='metaDBEntityId' column='CLSID' type='java.lang.Integer' not-null='true'/>"
			+ "<property name='metaDBVersion' column='VERSION' type='java.lang.Integer'/>"
			+ "<property name='metaDBCreateTime' column='CREATETIMESTAMP' type='com.obdenix.sab.metadb.utils.DateCharType'/>"
			+ "<property name='metaDBUpdateTime' column='UPDATETIMESTAMP' type='com.obdenix.sab.metadb.utils.DateCharType'/>"
			+ "<property name='metaDBRemoveTag' column='REMOVETAG' type='com.obdenix.sab.metadb.utils.RemoveTagType' not-null='true'/>"
			+ "<property name='metaDBShareMode' column='SHAREMODE' type='java.lang.Integer' not-null='true'/>"
			+ "</class></hibernate-mapping>";

	/**
	 * REMOVETAG and SHAREMODE default to 0, so raw inserts that leave them out are still valid
	 * rows.
	 */
	static final String TABLE = "CREATE TABLE T_BOOK(OBJID INT NOT NULL PRIMARY KEY, TITLE VARCHAR2(100), CLSID INT NOT NULL,"
			+ " VERSION INT NOT NULL, CREATETIMESTAMP DATE, UPDATETIMESTAMP DATE, REMOVETAG INT DEFAULT 0, SHAREMODE INT DEFAULT 0)";

	/**
	 * Static, so it applies to every Book at once; MetaObjectTest resets it to null after each
	 * test.
	 */
	static IMetaDBOnSaveCallback onSave;

	protected String title;

	/**
	 * Sets the inherited entity name, mapped class name and table name that MetaObject works from.
	 */
	public Book() {
		_ENTITY_NAME = "book";
		_HBM_CLASS_NAME = "Book";
		_TABLE_NAME = "T_BOOK";
	}

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public IMetaDBOnLoadCallback getOnLoadCallback() { return null; }
	public IMetaDBOnSaveCallback getOnSaveCallback() { return onSave; }
	public IMetaDBOnUpdateCallback getOnUpdateCallback() { return null; }
	public IMetaDBOnRemoveCallback getOnRemoveCallback() { return null; }
	public IMetaDBOnDeleteCallback getOnDeleteCallback() { return null; }
}
