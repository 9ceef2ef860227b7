/*
 * Declares an empty final class with no members or behavior.
 */
package com.quick.gamebooster;

public final class Placeholder {

}
