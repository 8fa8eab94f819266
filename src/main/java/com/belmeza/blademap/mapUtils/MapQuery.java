package com.belmeza.blademap.mapUtils;

/**
 * This class has no fields or methods.
 */
public class MapQuery {
}
