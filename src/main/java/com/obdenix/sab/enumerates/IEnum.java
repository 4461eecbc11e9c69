/*
 * Marker interface that adds nothing to Hibernate's PersistentEnum.
 */
package com.obdenix.sab.enumerates;

import net.sf.hibernate.PersistentEnum;

public interface IEnum extends PersistentEnum
{

}
