/*
 * Splits script text into a TokenList with a line-oriented state machine: lex resets the shared
 * fields, startLexing dispatches on the current State, and each state's reader advances textPos
 * while the consumed characters collect in lastRead until push turns them into the next token.
 * Inside runs of text, consumeText recognises dates, school years, PKZ numbers, years and Einsatz
 * patterns as typed tokens and stores the text before them as Text tokens. A final pass flags the
 * Text, Date and Year tokens that lie between two pipes of a table row.
 */
package workerthreads.fitnessescriptcorrector;

import static workerthreads.fitnessescriptcorrector.TokenType.*;

import java.util.Calendar;

import workerthreads.changedates.ChangeDatesWorker;

public class Lexer {

	/**
	 * The lexing mode decides which end markers consumeText uses and where control goes after a
	 * line break.
	 */
	enum State {
		BeginOfLine,
		ReadingStatement,
		ReadingBetweenPipes,
		ReadingHashComment,
		ReadingExclamationmarkComment,
		ReadingText
	}
	
	private TokenList tokenList;
	private String text;
	/**
	 * Index of the next unread character; peek returns 0 once it reaches the end of text.
	 */
	private int textPos;
	private State state;
	/**
	 * Characters consumed since the last token was pushed; flushLastRead hands them over as token
	 * text and starts an empty buffer.
	 */
	private StringBuilder lastRead;
	
	/**
	 * Resets all per-run fields, so each call tokenises its argument from scratch; the marking
	 * pass runs afterwards because a cell is known only once its closing pipe is seen.
	 */
	public TokenList lex(String text) {
		tokenList = new TokenList();
		this.text = text;
		textPos = 0;
		state = State.BeginOfLine;
		lastRead = new StringBuilder();
		startLexing();
		markTokensBetweenPipes();
		return tokenList;
	}
	
	// Mark all tokens between pipes as "betweenPipes".
	private void markTokensBetweenPipes() {
		boolean betweenPipes = false;
		int lastPipe = 0;
		
		// Example: Pipe, Text, Date, Pipe marks Text and Date; Pipe, Text, Schoolyear, Pipe marks
		// nothing, because Schoolyear clears the flag and the second pipe only opens a new cell.
		for (int j = 0; j < tokenList.size(); ++j) {
			Token t = tokenList.get(j);
			switch (t.getTokenType()) {
			case Pipe:
				if (betweenPipes) {
					// Mark all tokens between last pipe and current position as
					// betweenPipes:
					for (int i = lastPipe + 1; i < j; ++i) {
						tokenList.get(i).setBetweenPipes(true);
					}
				}
				else {
					betweenPipes = true;
				}
				// Each pipe both closes the previous cell and opens the next one.
				lastPipe = j;
				break;
			case Date:
			case Year:
			case Text:
				break;
			// Any other token type, NewLine included, ends the row, so the next pipe only opens a
			// cell.
			default:
				betweenPipes = false;
			}
		}
	}

	private void startLexing() {
		while (peek() != 0) {
			switch (state) {
			case BeginOfLine:
				lexBeginOfLine();
				break;
			case ReadingBetweenPipes:
				// A cell ends at a pipe or a line break; the pipe becomes its own token and the
				// state stays the same for the next cell.
				consumeText("|", "\n", "\r");
				if (peek() == '|') {
					getChar();
					push(Pipe);
					state = State.ReadingBetweenPipes;
				}
				else if (peek() == '\n' || peek() == '\r') {
					readNewLine();
					state = State.BeginOfLine;
				}
				break;
			case ReadingText:
			case ReadingStatement:
			case ReadingHashComment:
				// The empty third marker never matches, so only a line break ends these states.
				consumeText("\n", "\r", "");
				if (peek() == '\n' || peek() == '\r') {
					readNewLine();
					state = State.BeginOfLine;
				}
				break;
			case ReadingExclamationmarkComment:
				// A comment opened with !- runs across line breaks and only -! ends it.
				consumeText("-!","","");
				if (comes("-!")) {
					consume("-!");
					push(ExclamationmarkCommentEnd);
					readNewLine();
					state = State.BeginOfLine;
				}
				break;
			}
		}
	}
	
	// Read text up to one of the end markers (an empty marker never matches) and create tokens for date, schoolyear, PKZ, year and Einsatz.
	private void consumeText(String end1, String end2, String end3) {
		// Patterns are tried only at the first digit of a run of digits, so digits in the middle
		// of a number never start a match.
		boolean lastCharWasDigit = false;
		while (peek() != 0 && !comes(end1) && !comes(end2) && !comes(end3)) {
			boolean yearOrDateOrSchoolyearOrPKZOrEinsatz = false;
			boolean comesDigit = isDigit(peek());
			// Lets the loop tell whether a check already advanced textPos: rejected dates, school
			// years and PKZs read their own characters, and another getChar would eat one more.
			int textPosBefore = textPos;
			if (!yearOrDateOrSchoolyearOrPKZOrEinsatz && !lastCharWasDigit && comesDigit) {
				Calendar calendar = comesDate();
				if (calendar != null) {
					yearOrDateOrSchoolyearOrPKZOrEinsatz = true;
					// comesDate has already stored the text before it and read the date
					// characters, so lastRead holds exactly the date.
					Token token = new Token(TokenType.Date, flushLastRead());
					token.setCalendar(calendar);
					tokenList.add(token);
				} else if (comesSchoolyear()) {
					yearOrDateOrSchoolyearOrPKZOrEinsatz = true;
					consume("xxxx/xx");
					push(Schoolyear);
				} else if (comesPKZ()) {
					yearOrDateOrSchoolyearOrPKZOrEinsatz = true;
					consume("xxxxxxxxx");
					push(PKZ);
				} else if (comesYear()) {
					yearOrDateOrSchoolyearOrPKZOrEinsatz = true;
					consume("xxxx");
					push(Year);
				} else if (comesEinsatz()) {
					yearOrDateOrSchoolyearOrPKZOrEinsatz = true;
					consume("xx/xx");
					push(Einsatz);
				}
			}
			lastCharWasDigit = comesDigit;
			// Nichts erkannt und nichts übersprungen (wie ein ungültiges Datum oder eine PKZ mit falscher Prüfziffer):
			if (!yearOrDateOrSchoolyearOrPKZOrEinsatz && textPos == textPosBefore)
				getChar();
		}
		// Text left after the last pattern becomes one Text token before the caller handles the
		// end marker.
		storeLastReadInTextToken();
	}

	private boolean comesEinsatz() {
		// Einsätze sind in der Form xx/xx, wobei der 1. sowie 2. xx Teil ein
		// Schuljahr
		// ergeben, wie z.B. 09/10
		if (text.length() - textPos >= "10/11 ".length()) {
			// Six characters are taken, five for the pattern and one for the delimiter after it,
			// so an Einsatz at the very end of the text is not recognised.
			String s = text.substring(textPos, textPos + 6);
			// Check format "99/99":
			if (startsWithFormat(s, "99/99")) {
				// Check if " " or ")" or "|" comes afterwards:
				char c = s.charAt(5);
				if (c == ' ' || c == ')' || c == '|') {
					// Check last two digits have one year difference from the
					// first two digits:
					int first = Integer.parseInt(s.substring(0, 2));
					int second = Integer.parseInt(s.substring(3, 5));
					// Adding 100 before the modulo handles the century wrap: 99/00 gives (0 - 99 +
					// 100) % 100 = 1, as 09/10 does; 10/09 gives 99 and is rejected.
					if (((second - first) + 100) % 100 == 1) {
						// Ok, it's a einsatz:
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean comesPKZ() {
		// Nine digits not followed by a tenth, whose last digit must equal the check digit
		// ChangeDatesWorker.getPruefziffer computes from the first eight.
		boolean ret = comesFormat("999999999");
		// Wenn eine Ziffer nachher kommt, ist es keine PKZ
		if (ret && text.length() - textPos > 9 && isDigit(text.charAt(textPos + 9))) {
			ret = false;
		}
		if (ret) {
			String pkz = text.substring(textPos, textPos + 9);
			int pruefziffer = ChangeDatesWorker.getPruefziffer(pkz.substring(0, 8));
			if (pruefziffer != Integer.parseInt(pkz.substring(8, 9))) {
				ret = false;
				// A run with a wrong check digit is read here, so consumeText does not step into
				// it again and it starts the next Text token.
				consume(pkz);
			}
		}
		return ret;
	}

	private boolean comesSchoolyear() {
		// The format requires a space after the two-digit suffix.
		boolean ret = comesFormat("9999/99 ");

		// Wenn eine Ziffer nachher kommt, ist es kein Schuljahr
		if (ret && text.length() - textPos > 7 && isDigit(text.charAt(textPos + 7))) {
			ret = false;
		}
		if (ret) {
			int year = Integer.parseInt(text.substring(textPos, textPos + 4));
			if (year < 1900 || year > 2200) {
				ret = false;
			}
			int suffix = Integer.parseInt(text.substring(textPos + 5, textPos + 7));
			// The suffix must be the next year's last two digits: 2013/14 passes since 2014 % 100
			// = 14, 1999/00 passes via 2000 % 100 = 0, and 2013/15 fails.
			if (suffix != (year + 1) % 100) {
				ret = false;
			}
			if (!ret) {
				// A rejected candidate's seven characters go into lastRead without storing earlier
				// text, so they join the running Text token.
				for (int i = 0; i < "xxxx/xx".length(); ++i) {
					getChar();
				}
				return ret;
			}
		}

		return ret;
	}
	
	// Returns number of digits starting from startIndex, up to maxDigits:
	private int numberOfDigitsToCome(int startIndex, int maxDigits) {
		int i = startIndex;
		int number = 0;
		while (number < maxDigits 
				&& i < text.length()
				&& isDigit(text.charAt(i))) {
			++number;
			++i;
		}
		return number;
	}
	
	private Calendar comesDate() {
		// Format ist dd.dd.yyyy

		// Wenn nichts nacher kommt oder eine Ziffer, ist es nicht dd.dd.yyyy, 
		// und auch wenn eine Ziffer hinter der Jahreszahl steht:
		
		int numberOfDigits1 = numberOfDigitsToCome(textPos, 2);
		
		Calendar ret = null;
		
		// Day part: one or two digits followed by a dot; the length test keeps charAt inside the
		// text.
		if (numberOfDigits1 < 1 || numberOfDigits1 > 2 
				|| textPos + numberOfDigits1 >= text.length()
				|| (text.charAt(textPos + numberOfDigits1) != '.')) {
			return ret;
		}
		
		int numberOfDigits2 = numberOfDigitsToCome(textPos + numberOfDigits1 + 1, 2);
		if (numberOfDigits2 < 1 || numberOfDigits2 > 2 
				|| textPos + numberOfDigits1 + numberOfDigits2 + 1 >= text.length()
				|| text.charAt(textPos + numberOfDigits1 + numberOfDigits2 + 1) !='.') {
			return ret;
		}
		
		// Asking for up to five digits and requiring exactly four rejects a year followed by
		// another digit, such as 1.2.20135.
		if (numberOfDigitsToCome(textPos + numberOfDigits1 + numberOfDigits2 + 2, 5) != 4) {
			return ret;
		}
		
		// Day and month digits plus two dots and four year digits: 1.12.2013 gives 1 + 2 + 6 = 9.
		int length = numberOfDigits1 + numberOfDigits2 + 6;
		
		// Proceed to check it's a date in format "d.m.yyyy":
		int date = Integer.parseInt(text.substring(textPos, textPos + numberOfDigits1));
		int month = Integer.parseInt(text.substring(textPos + numberOfDigits1 + 1, textPos + numberOfDigits1 + 1 + numberOfDigits2));
		
		int yearStart = textPos + numberOfDigits1 + numberOfDigits2 + 2;
		int year = Integer.parseInt(text.substring(yearStart, yearStart + 4));

		// A lenient Calendar rolls out-of-range fields over, so reading the fields back detects
		// them: 31.2.2013 becomes 3 March and is rejected.
		ret = Calendar.getInstance();
		ret.clear();
		ret.set(year, month - 1, date);

		// Werte sind nicht so dass es ein gueltiges Datum ergibt (wie
		// 36.36.2013),
		// dann ist das Pattern kein Datum:
		if (ret.get(Calendar.DATE) != date 
				|| ret.get(Calendar.MONTH) != month - 1
				|| ret.get(Calendar.YEAR) != year) {
			ret = null;
			// An invalid date is read as plain text so consumeText moves past it.
			for (int i = 0; i < length; ++i) {
				getChar();
			}
		}
		
		if (ret != null) {
			// Earlier text is stored before the date is read, so lastRead holds only the date when
			// consumeText builds the Date token.
			storeLastReadInTextToken();
		
			for (int i = 0; i < length; ++i) {
				getChar();
			}
		}

		return ret;
	}

	private void storeLastReadInTextToken() {
		if (lastRead.length() > 0) {
			push(Text);
		}
	}

	private boolean comesYear() {
		// Four digits between 1970 and 2020 inclusive followed by a space; 1969 or 2021 stays
		// text.
		boolean ret = comesFormat("9999 ");
		// Wenn eine Ziffer nachher kommt, ist es kein Jahr
		if (ret && text.length() - textPos > 4 && isDigit(text.charAt(textPos + 4))) {
			ret = false;
		}

		if (ret) {
			int year = Integer.parseInt(text.substring(textPos, textPos + 4));
			if (year < 1970 || year > 2020) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * In a format, '9' matches any digit and every other character must match exactly; false if
	 * fewer characters remain than the format is long.
	 */
	private boolean comesFormat(String format) {
		boolean ret = false;
		if (text.length() - textPos >= format.length()) {
			ret = true;
			for (int j = 0; j < format.length(); ++j) {
				char formatChar = format.charAt(j);
				char textChar = text.charAt(textPos + j);
				if ((formatChar == '9' && !isDigit(textChar)) || (formatChar != '9' && formatChar != textChar)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The same matching as comesFormat, applied to the start of a given string.
	 */
	private boolean startsWithFormat(String s, String formatString) {
		boolean ret = false;
		if (s.length() >= formatString.length()) {
			ret = true;
			for (int j = 0; j < formatString.length(); ++j) {
				char formatChar = formatString.charAt(j);
				char textChar = s.charAt(j);
				if ((formatChar == '9' && !isDigit(textChar)) || (formatChar != '9' && formatChar != textChar)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	private boolean isDigit(char c) {
		if ((c >= '1' && c <= '9') || c == '0') {
			return true;
		}
		return false;
	}

	/**
	 * Skips leading blanks and blank lines, then the first character picks the state; in the
	 * default case nothing is read here.
	 */
	private void lexBeginOfLine() {
		readSpace();
		switch (peek()) {
		case '#':
			getChar();
			push(Hash);
			state = State.ReadingHashComment;
			break;
		case '!':
			lexExclamationMark();
			break;
		case '|':
			getChar();
			push(Pipe);
			state = State.ReadingBetweenPipes;
			break;
		default:
			state = State.ReadingText;
		}
	}

	private void lexExclamationMark() {
		if (comes("!-")) {
			consume("!-");
			push(ExclamationmarkCommentStart);
			state = State.ReadingExclamationmarkComment;
		} else if (comes("!|")) {
			// !| becomes an Exclamationmark and a Pipe token, so the row is lexed like a plain
			// table row.
			getChar();
			push(Exclamationmark);
			getChar();
			push(Pipe);
			state = State.ReadingBetweenPipes;
		} else if (comes("!define tab (Einsatz")) {
			// Such a define line is scanned for patterns up to its line break, which readSpace
			// then reads in BeginOfLine.
			consumeText("\n", "\r", "@@@@@@@@@");
			state = State.BeginOfLine;
		} else {
			consume("!");
			push(Exclamationmark);
			state = State.ReadingStatement;
		}
	}

	/**
	 * Earlier text is stored first, so the consumed characters alone form the next token; only the
	 * length of s is used.
	 */
	private void consume(String s) {
		storeLastReadInTextToken();
		for (int i = 0; i < s.length(); ++i) {
			getChar();
		}
	}

	private void push(TokenType t) {
		push(t, flushLastRead());
	}

	private void push(TokenType t, String s) {
		tokenList.add(new Token(t, s));
	}

	/**
	 * Skips any mix of blanks and line breaks; pending blanks become a Space token before each
	 * readNewLine, and the loop ends once neither follows.
	 */
	private void readSpace() {
		while (true) {
			if (isSpace(peek())) {
				getChar();
			} else {
				if (lastRead.length() > 0) {
					push(TokenType.Space);
				}
				readNewLine();
				if (!isSpace(peek())) {
					return;
				}
			}
		}
	}

	/**
	 * Emits one NewLine per line break: for \r\n the \r pushes nothing and the \n pushes the pair,
	 * while a lone \r or \n pushes itself; anything still pending afterwards also becomes a
	 * NewLine.
	 */
	private void readNewLine() {
		while (peek() == '\n' || peek() == '\r') {
			char c = getChar();
			if ((c == '\r' && peek() != '\n') || c == '\n') {
				push(TokenType.NewLine);
			}
		}
		if (lastRead.length() > 0) {
			push(TokenType.NewLine);
		}
	}

	/**
	 * Blank, tab and the byte order mark U+FEFF count as space, so a leading BOM is skipped.
	 */
	private boolean isSpace(char c) {
		if (c == ' ' || c == '\t' || c == '\ufeff') {
			return true;
		}
		return false;
	}

	private char peek() {
		if (textPos < text.length()) {
			return text.charAt(textPos);
		} else {
			return 0;
		}
	}

	/**
	 * Every read character, even the 0 from peek at end of text, is appended to lastRead, which is
	 * how consumed input becomes token text.
	 */
	private char getChar() {
		char c = peek();
		if (textPos < text.length()) {
			textPos++;
		}
		lastRead.append(c);
		return c;
	}

	/**
	 * An empty string never matches, which lets callers of consumeText pass "" for unused end
	 * markers.
	 */
	private boolean comes(String s) {
		boolean erg = false;
		if (text.length() - textPos >= s.length() && s.length() > 0) {
			erg = true;
			for (int i = 0; i < s.length(); ++i) {
				if (s.charAt(i) != text.charAt(textPos + i)) {
					erg = false;
					break;
				}
			}
		}
		return erg;
	}

	private String flushLastRead() {
		String erg = lastRead.toString();
		lastRead = new StringBuilder();
		return erg;
	}

}
