/*
 * Lets the view report a round's final score, a restart or an exit.
 */
package com.bralatro.uniplugin.testview;

public interface EventInterface {
     void SendOverToUNIInterface(int score);
     void SendReloadToUNIInterface();
     void SendExitToUNIInterface();
}
