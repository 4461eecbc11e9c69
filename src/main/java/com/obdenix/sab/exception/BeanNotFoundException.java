/*
 * Checked exception that holds only a message and offers no cause constructor.
 */
package com.obdenix.sab.exception;

public class BeanNotFoundException extends Exception
{

	public BeanNotFoundException(String msg)
	{
		super(msg);
	}
}
