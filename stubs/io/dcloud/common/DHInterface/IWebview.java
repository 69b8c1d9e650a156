// Stand-in for the H5+ runtime's web view that calls a feature; the runtime (or the start) implements it.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    Activity getActivity();

    Context getContext();

    IFrameView obtainFrameView();
}
