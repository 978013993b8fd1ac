// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.bitmap;

/** Display options; this stand-in has none. */
public class BitmapDisplayConfig {
}
