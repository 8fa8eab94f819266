/*
 * An empty class with no fields or methods.
 */
package com.belmeza.blademap.mapUtils;

public class MapQuery {
}
