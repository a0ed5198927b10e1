/*
 * Sink that receives one or more message strings per log call.
 */
package interfaces;

public interface Logger {
	void log(final String ... messages);
}
