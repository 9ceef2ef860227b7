/*
 * Callback interface that passes a raw, untyped ArrayList to its implementer through onDataLoaded.
 */
package com.quick.gamebooster.callback;

import java.util.ArrayList;

public interface OnItemsLoadedListener {
    void onDataLoaded(ArrayList arrayList);
}
