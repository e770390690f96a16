/*
 * Indicator that follows a ViewFlow, receiving its flow and scroll offsets.
 */
package com.pelrotix.apps.ui.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

     void setViewFlow(ViewFlow view);

     void onScrolled(int h, int v, int oldh, int oldv);

}
