/*
 * An empty class with no members, annotations or behaviour of its own.
 */
package com.rennedex.rfid.config;

public class AppConfig {
}
