/*
 * Declares an empty class with no fields or methods.
 */
package com.soldevo.util;

public class Decompress {
}
