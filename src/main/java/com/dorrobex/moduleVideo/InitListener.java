/*
 * Callbacks for a load step: success, or failure with a reason text.
 */
package com.dorrobex.moduleVideo;

public interface InitListener {

    void onLoadSuccess();

    void onLoadFail(String reason);

}
