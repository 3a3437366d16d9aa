/*
 * Five log levels, declared from trace to error, so ordinal() follows that order.
 */
package logging;

public enum LogLevel 
{
	trace,
	info,
	useful,
	warning,
	error
}
