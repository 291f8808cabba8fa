/*
 * Empty final class with no fields or methods.
 */
package com.pellatia.utils;

public final class EmptyHolder {
}
