/*
 * Declares a public class in the rabbitmq package that has no fields or methods.
 */
package com.rennedex.rfid.rabbitmq;

public class MQCreator {
}
