/*
 * Callback interface whose single onDataLoaded method receives a raw, untyped ArrayList.
 */
package com.quick.gamebooster.callback;

import java.util.ArrayList;

public interface OnRecordsLoadedListener {
    void onDataLoaded(ArrayList arrayList);
}
