/*
 * Reports which pause-menu button was pressed, by index.
 */
package com.bralatro.uniplugin.testview.alert;

public interface PauseClickInterface {
    public void clickBtn(int index);
}
