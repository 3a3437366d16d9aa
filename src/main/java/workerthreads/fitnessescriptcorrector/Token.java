/*
 * One piece of a lexed Fitnesse page: its type and replaceable text, plus an optional calendar
 * value and a between-pipes flag that are set after creation.
 */
package workerthreads.fitnessescriptcorrector;

import java.util.Calendar;

public class Token {

	private TokenType tokenType;
	private String text;
	/**
	 * Stays null until setCalendar is called.
	 */
	private Calendar calendar = null;
	private boolean betweenPipes = false;

	public Token(TokenType tokenType, String text) {
		this.tokenType = tokenType;
		this.text = text;
	}

	public TokenType getTokenType() {
		return tokenType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setBetweenPipes(boolean betweenPipes) {
		this.betweenPipes = betweenPipes;
	}

}
