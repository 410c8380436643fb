/*
 * Empty interface that declares no methods and extends nothing.
 */
package com.rennedex.rfid.dao;

public interface SummaryDao {
}
