package cn.smssdk;

/**
 * Replacement for Mob's SMSSDK EventHandler (outside library not served by any registry), written from
 * its callers: receives SMSSDK results on a worker thread (see SMSSDK).
 */
public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
