// Stand-in for the H5+ runtime's base class of a feature (plug-in); the runtime itself is not rebuilt.
// A feature is a listener of system events, so it names ISysEventListener's SysEventType plainly.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public abstract class StandardFeature implements ISysEventListener {
    public void onStart(Context context, Bundle savedInstanceState, String[] args) {
    }

    @Override
    public boolean onExecute(SysEventType type, Object args) {
        return false;
    }
}
