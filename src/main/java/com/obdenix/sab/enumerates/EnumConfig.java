/*
 * Holds a schema field and the shared static Hibernate SessionFactory, which EnumSubsys reads
 * whenever it opens a thread's session.
 */
package com.obdenix.sab.enumerates;

import net.sf.hibernate.SessionFactory;

public class EnumConfig
{
  // Schema
  public String schema = null;

  // Hibernate 的SessionFactory
  private static SessionFactory sessionFactory;

  public EnumConfig()
  {
  }

  public static SessionFactory getSessionFactory()
  {
    return sessionFactory;
  }

  public static void setSessionFactory(SessionFactory sessionFactory)
  {
    EnumConfig.sessionFactory = sessionFactory;
  }
}
