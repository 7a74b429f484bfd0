package cn.smssdk;

/**
 * Replacement for Mob's SMSSDK UserInterruptException (outside library not served by any registry),
 * written from its caller (SmsResultRunnable): the failure data of a request the user broke off.
 * This replacement never raises it.
 */
public class UserInterruptException extends Exception {
	private static final long serialVersionUID = 1L;
}
