// Stand-in for the H5+ runtime's frame that holds a web view; the runtime (or the start) implements it.
package io.dcloud.common.DHInterface;

public interface IFrameView {
    IApp obtainApp();
}
