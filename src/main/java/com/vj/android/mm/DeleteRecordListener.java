/*
 * Callback that receives the list sent when a delete sync succeeds.
 */
package com.vj.android.mm;

import java.util.List;

public interface DeleteRecordListener
{
    public void NotifyRecordDelete(List list);
}
