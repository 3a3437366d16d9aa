/*
 * Kinds of tokens the Lexer emits for script syntax and recognised values.
 */
package workerthreads.fitnessescriptcorrector;

public enum TokenType {

	Space,
	Pipe,
	Exclamationmark,
	ExclamationmarkCommentStart,
	ExclamationmarkCommentEnd,
	Date,
	Year,
	Schoolyear,
	Text,
	NewLine,
	Hash,
	PKZ,
	Einsatz
	
}
