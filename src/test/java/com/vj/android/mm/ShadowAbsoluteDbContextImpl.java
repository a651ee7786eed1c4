package com.vj.android.mm;

import android.content.Context;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Maps hard-coded "/data/data/<pkg>/..." database paths into Robolectric's per-test data dir,
 * so app code with absolute paths runs without touching the host's /data.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowAbsoluteDbContextImpl extends ShadowContextImpl {
    @RealObject private Context realContext;

    @Implementation
    @Override
    public File getDatabasePath(String name) {
        String prefix = "/data/data/" + realContext.getPackageName() + "/";
        if (name.startsWith(prefix)) {
            File f = new File(realContext.getDataDir(), name.substring(prefix.length()));
            f.getParentFile().mkdirs();
            return f;
        }
        return super.getDatabasePath(name);
    }
}
