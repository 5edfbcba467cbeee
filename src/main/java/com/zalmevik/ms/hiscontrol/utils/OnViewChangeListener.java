/*
 * Callback reporting that the shown view changed, identified by an int.
 */
package com.zalmevik.ms.hiscontrol.utils;

public interface OnViewChangeListener {

    void OnViewChange(int view);
}
