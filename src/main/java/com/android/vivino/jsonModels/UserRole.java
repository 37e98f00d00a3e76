/*
 * An empty class with no fields or methods, so it holds nothing.
 */
package com.android.vivino.jsonModels;

public class UserRole {
}
