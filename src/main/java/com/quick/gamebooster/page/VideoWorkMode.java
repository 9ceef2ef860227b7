/*
 * Two modes of the video list: SHARE, and EDIT, which maps to the adapter's delete action.
 */
package com.quick.gamebooster.page;

enum VideoWorkMode {
    SHARE,
    EDIT
}
