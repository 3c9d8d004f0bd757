/*
 * Callbacks for a command run: success, failure and progress messages.
 */
package com.dorrobex.moduleVideo;

public interface CompressListener {

    void onExecSuccess(String message);

    void onExecFail(String message);

    void onExecProgress(String message);

}
