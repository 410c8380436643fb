/*
 * An empty class with no fields or methods, and not mapped as a JPA entity.
 */
package com.rennedex.rfid.domain;

public class ReaderData {

}
