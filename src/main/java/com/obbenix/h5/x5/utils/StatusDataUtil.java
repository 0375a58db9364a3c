/*
 * Declares an empty class with no fields or methods.
 */
package com.obbenix.h5.x5.utils;

public class StatusDataUtil {
}
