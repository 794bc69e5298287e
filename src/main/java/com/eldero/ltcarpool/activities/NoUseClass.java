/*
 * Declares an empty class with no fields or methods.
 */
package com.eldero.ltcarpool.activities;

public class NoUseClass {
}
