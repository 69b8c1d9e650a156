// Stand-in for the H5+ runtime's listener of system events; onActivityResult comes as {requestCode, resultCode, data}.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    /**
     * Only onActivityResult here; the runtime's enum has more event types.
     */
    enum SysEventType { onActivityResult }

    boolean onExecute(SysEventType type, Object args);
}
