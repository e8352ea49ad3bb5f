/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package com.mivalix.drarovel.model.webdata;

public final class EmptyHolder {
}
