/*
 * Lets an activity report which bottom button is currently selected.
 */
package dradatra.weather.activity.main;

import dradatra.weather.data.constant.BottomButton;

public interface BottomButtonSelectable
{
    @BottomButton
    int getCurrentBottomButton();
}
