/*
 * Holds a named block of SQL text and splits it into single statements so they can run one by one.
 */
package data;

import java.util.ArrayList;

/**
 * Ein SQL-Script aus jobs.xml.
 */
public class Script {
	private String statements;
	private String name;

	public Script(String statements, String name) {
		this.statements = statements;
		this.name = name;
	}

	public String getIdentifier() {
		return name;
	}

	/**
	 * @return die einzelnen Statements, getrennt an jedem ";" ausserhalb von '...'
	 */
	public ArrayList<String> getSingleStatements() {
		ArrayList<String> singleStatements = new ArrayList<String>();
		boolean inString = false;
		int start = 0;
		// The loop runs one past the end so the text after the last ";" is also emitted. A single
		// quote toggles inString, so "a';'b;c" yields "a';'b" and "c". Blank pieces, as between
		// ";;", are dropped; pieces keep their whitespace but never the ";".
		for (int i = 0; i <= statements.length(); i++) {
			if (i < statements.length() && statements.charAt(i) == '\'')
				inString = !inString;
			if (i == statements.length() || (statements.charAt(i) == ';' && !inString)) {
				String statement = statements.substring(start, i);
				if (!statement.trim().isEmpty())
					singleStatements.add(statement);
				start = i + 1;
			}
		}
		return singleStatements;
	}

	@Override
	public String toString() {
		return name + ":\n" + statements;
	}
}
