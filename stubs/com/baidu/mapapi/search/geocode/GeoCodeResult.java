// Stand-in for the Baidu map SDK's GeoCodeResult (address to point; the app only reads its error).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
