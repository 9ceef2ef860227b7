/*
 * Callback interface with one onDataLoaded method receiving a raw, untyped ArrayList.
 */
package com.quick.gamebooster.callback;

import java.util.ArrayList;

public interface OnListLoadedListener {
    void onDataLoaded(ArrayList arrayList);
}
