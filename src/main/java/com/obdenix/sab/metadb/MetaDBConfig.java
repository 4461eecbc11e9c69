/*
 * Holds static settings shared by every user in the JVM, and each setter replaces the value for
 * all of them. The separators start empty, which leaves names unquoted.
 */
package com.obdenix.sab.metadb;

import net.sf.hibernate.SessionFactory;

/**
 * The session factories are static and shared, and must be set before MetaDBSubsys opens its
 * first session. The cache one may stay null. The separators quote column and table names.
 */
public class MetaDBConfig
{
  // 主库的 SessionFactory
  protected static SessionFactory dbSessionFactory;

  // 缓存库的 SessionFactory, 可以为空
  protected static SessionFactory cacheSessionFactory;

  // 列名和表名两侧的引号
  protected static String leftSeparator = "";
  protected static String rightSeparator = "";

  public static void setDbSessionFactory(SessionFactory dbSessionFactory)
  {
    MetaDBConfig.dbSessionFactory = dbSessionFactory;
  }

  public static void setCacheSessionFactory(SessionFactory cacheSessionFactory)
  {
    MetaDBConfig.cacheSessionFactory = cacheSessionFactory;
  }
}
