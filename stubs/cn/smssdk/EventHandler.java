/*
 * Stand-in for SMSSDK's event handler: results of the SDK's calls come to afterEvent.
 */
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
