// Stand-in for the AMap Android search SDK (see README, stubs/): a small working search over stubs/resources places.tsv.
package com.amap.api.services.geocoder;

/** Result of a forward geocode. The project never asks for one. */
public class GeocodeResult {
}
