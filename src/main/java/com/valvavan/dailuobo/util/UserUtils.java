/*
 * Declares an empty utility class with no fields or methods.
 */
package com.valvavan.dailuobo.util;

public class UserUtils {

}
