/*
 * Callback that receives a DataModel result and whether it succeeded.
 */
package com.vj.android.mm;

public interface Listener {
    void Notify(DataModel data, boolean success);
}
