/*
 * No fields or methods, so an instance carries no values.
 */
package com.android.vivino.requestbodies;

public class CreateNewVintageBody {
}
