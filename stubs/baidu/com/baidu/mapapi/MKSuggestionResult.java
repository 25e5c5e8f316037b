/* Stand-in for the Baidu map library (not served by any registry here): only what this app calls. */
package com.baidu.mapapi;

/** Not used by this app: only named by MKSearchListener. */
public class MKSuggestionResult {
}
