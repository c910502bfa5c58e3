/*
 * Declares a callback that receives a DataSource once its data update finishes.
 */
package com.norbera.common;

public interface DataSourceHandler
{
	public void DataUpdateComplete(DataSource ds);
}
