/*
 * Walks a tokenized FitNesse-style script once and moves every date, year, school year, PKZ and
 * Einsatz token by the difference between the destination school year and the script's base school
 * year, inserting a marker comment line for each change. A single cursor, pos, is shared by peek,
 * getToken and lastToken; insertComment and the comment-line removal edit the list around that
 * cursor and keep it pointing at the same token. Hash lines at a line start are inspected for the
 * base-year comment (which supplies and rewrites the base year), for on/off flags, and for old
 * marker lines, which are deleted. If anything changed and no base-year comment was found, one is
 * prepended so a later run knows the new base.
 */
package workerthreads.fitnessescriptcorrector;

import data.Settings;

import java.util.Calendar;

import workerthreads.changedates.ChangeDatesWorker;

public class FitnesseTimeMachine {
    /**
     * Edited in place: tokens are rewritten, inserted and removed during run().
     */
    private TokenList tokenList;

    private boolean modified = false;
    private boolean baseSchoolyearSet = false;
    /**
     * Index at which insertComment puts its three tokens; it is the start of the line that follows
     * a non-table line, so comments never split a table row.
     */
    private int lastPositionToComment = 0;
    /**
     * Prefix of the generated comment lines; lines starting with it are deleted on the next run so
     * comments do not pile up.
     */
    static String COMMENTMARKER = "fitnesse-time-machine changed";
    private static String BASESCHOOLYEARCOMMENTMARKER = "basisschuljahr";
    private static String TIMEMACHINEFLAGS = "Zeitmaschine:";

    /**
     * Overwritten by the constructor argument.
     */
    private int destinationSchoolyear = 2009;
    /**
     * Toggled by a "Zeitmaschine:" comment; while false, no token is shifted.
     */
    private boolean timeMachineOn = true;

    /**
     * Until a base-year comment is read, shifts are measured from this default taken from
     * Settings.
     */
    private int oldBaseSchoolyear = Settings.getSchuljahrFuerDateienOhneMarker();
    /**
     * Cursor into tokenList; every read and edit is relative to it.
     */
    private int pos = 0;
    public FitnesseTimeMachine(TokenList tokenList, int destinationSchoolyear) {
        this.tokenList = tokenList;
        this.destinationSchoolyear = destinationSchoolyear;
    }
    /**
     * Führe die Korrektur aus.
     */
    public boolean run() {
        Token t;
        // Must be evaluated while pos is still 0, because it inspects the first tokens of the
        // current line.
        boolean lastLineWasPipeLine = thisLineIsPipeline();
        boolean headerOver = false;

        // Auch bei gleichem Schuljahr weiterlesen, bis ein Basis-Schuljahr-Kommentar es bestätigt.
        while ((t = peek(0)) != null && (destinationSchoolyear != oldBaseSchoolyear || !baseSchoolyearSet)) {
            switch (t.getTokenType()) {
                case Text: {
                    t = getToken();
                    // Hier ist das (evtl. nicht mehr gelockerte) Ende des Headers erreicht,
                    // hier können Datümer angepasst werden.
                    if (
                            t.getText().contains("de.isb.svp.fixture.SvpAdapterFixture")
                          || t.getText().contains("!define")
                       ) {
                        // Dates, years and school years are shifted only after this point, whereas
                        // PKZ and Einsatz tokens are shifted anywhere.
                        headerOver = true;
                    }
                    break;
                }
                case Date: {
                    if (headerOver && timeMachineOn && destinationSchoolyear != oldBaseSchoolyear) {
                        shiftDate(t);
                        modified = true;
                    }
                    t = getToken();
                    break;
                }
                case Year: {
                    if (headerOver && timeMachineOn && destinationSchoolyear != oldBaseSchoolyear) {
                        shiftYear(t);
                        modified = true;
                    }
                    t = getToken();
                    break;
                }
                case Schoolyear: {
                    if (headerOver && timeMachineOn && destinationSchoolyear != oldBaseSchoolyear) {
                        shiftSchoolyear(t);
                        modified = true;
                    }
                    t = getToken();
                    break;
                }
                case PKZ: {
                    if (timeMachineOn && destinationSchoolyear != oldBaseSchoolyear) {
                        shiftPKZ(t);
                        modified = true;
                    }
                    t = getToken();
                    break;
                }
                case Einsatz: {
                    if (timeMachineOn && destinationSchoolyear != oldBaseSchoolyear) {
                        shiftEinsatz(t);
                        modified = true;
                    }
                    t = getToken();
                    break;
                }
                case NewLine: {
                    // Only after a non-table line is the insertion point moved to the start of the
                    // next line, so comments for a table land above its first row.
                    if (!lastLineWasPipeLine) // Damit nicht in einer Zeile mit Daten ein Kommentar eingefügt wird
                        lastPositionToComment = pos + 1;
                    t = getToken();
                    // pos now sits at the first token of the next line, which is what
                    // thisLineIsPipeline expects.
                    lastLineWasPipeLine = thisLineIsPipeline();
                    break;
                }
                case Hash: {
                    // Alter Kommentar entfernen, der den Bereich markiert, in dem
                    // die Zeitmaschine schon mal am Werke war.
                    t = peek(0);
                    boolean removeLine = false;
                    if (comesBaseSchoolyearCommentmarker()) {
                        // Schuljahr des Programms auslesen
                        String s = peek(1).getText().substring(BASESCHOOLYEARCOMMENTMARKER.length());
                        // Erste Ziffer finden
                        while (s.length() > 0 && !isDigit(s.charAt(0))) {
                            s = s.substring(1);
                        }
                        if (s.length() >= 4) {
                            int sj = 0;
                            try {
                                // A parse failure leaves sj at 0, which the range check below
                                // rejects.
                                sj = Integer.parseInt(s.substring(0, 4));
                            } catch (Exception e) {
                            }
                            if (sj > 2000 && sj < 3000) {
                                oldBaseSchoolyear = sj;
                                // Schuljahr des Programms umstellen
                                peek(1).setText(BASESCHOOLYEARCOMMENTMARKER + ": " + destinationSchoolyear);
                                // With this set, the loop ends as soon as oldBaseSchoolyear equals
                                // the destination.
                                baseSchoolyearSet = true;
                            }
                        }
                    }
                    String timemachineFlags;
                    if ((timemachineFlags = comesTimemachineFlagsMarker()) != null) {
                        // Example: "Zeitmaschine:  aus " gives " aus " after the marker and "aus"
                        // here; any word other than ein, an or aus leaves the flag unchanged.
                        timemachineFlags = stripWhitespace(timemachineFlags);
                        if (timemachineFlags.compareToIgnoreCase("ein") == 0 ||
                            timemachineFlags.compareToIgnoreCase("an") == 0 ) {
                            timeMachineOn = true;
                        }
                        if (timemachineFlags.compareToIgnoreCase("aus") == 0) {
                            timeMachineOn = false;
                        }
                    }
                    if ( comesCommentmarker() ) {
                        removeLine = true;
                    }
                    if (removeLine) {
                        // Removing at pos shifts the following tokens down, so the same index is
                        // removed until the line's NewLine is reached.
                        while (peek(0) != null && peek(0).getTokenType() != TokenType.NewLine) {
                            tokenList.remove(pos);
                        }
                        if (peek(0) != null) {
                            tokenList.remove(pos); // NewLine entfernen
                        }
                        lastLineWasPipeLine = thisLineIsPipeline();
                        // pos now points at the start of the line after the removed one, which is
                        // a valid place for new comments.
                        lastPositionToComment = pos;

                        modified = true;
                        // Leaves pos unchanged, because the token at pos is already the first
                        // token of the next line.
                        break;
                    }
                    t = getToken();
                    break;
                }
                default: {
                    t = getToken();
                    break;
                }
            }

        }
        // Basis-Schuljahr-Kommentar an den Anfang setzen, wenn noch nicht da
        if (modified && !baseSchoolyearSet) {
            // Uses the destination year, since every shift in this run was made toward it; pos is
            // no longer needed, so it is not adjusted.
            tokenList.add(0,new Token(TokenType.Hash,"#"));
            tokenList.add(1,new Token(TokenType.Text,BASESCHOOLYEARCOMMENTMARKER + ": " + destinationSchoolyear ));
            tokenList.add(2,new Token(TokenType.NewLine,"\r\n"));

        }
        return modified;
    }
    private String stripWhitespace(String s) {
        // Führende Leerzeichen eliminieren
        while (s.startsWith(" ") ) {
            s = s.substring(1);
        }
        // Schließende Leerzeichen eliminieren
        while (s.endsWith(" ") ) {
            s = s.substring(0,s.length()-1);
        }
        return s;
    }
    /**
     * Hole das im Programm angegebene Basis-Schuljahr
     */
    public int getOldBaseSchoolyear() {
        return oldBaseSchoolyear;
    }
    /*
     * Prüft, ob es eine Ziffer ist.
     */
    private boolean isDigit(char c) {
        if (c >= '1' && c <= '9' || c=='0')
            return true;
        return false;
    }
    /**
     * Prüft, ob ab der aktuellen Position ein Kommentarmarker (COMMENTMARKER)
     * gekommen ist.
     */
    private boolean comesCommentmarker() {
        // peek(1) is the token right after the Hash, i.e. the comment text.
        String s = "";
        if (peek(1) !=null) {
            s = peek(1).getText();
        }
        // The Hash must start a line (preceded by a NewLine or at the list start), and the prefix
        // match ignores case.
        if (
                (isNewLine(lastToken()) || pos==0)
                && s.length() >= COMMENTMARKER.length()
                && s.substring(0, COMMENTMARKER.length()).compareToIgnoreCase(COMMENTMARKER)==0
            ) {
            return true;
        }
        return false;
    }
    /**
     * Prüft, ob ab der aktuellen Position ein Kommentarmarker (TIMEMACHINEFLAGS)
     * gekommen ist.
     *
     * @return Der Teil des Kommentars nach dem Kommentarmarker 
     * Wenn es kein Kommentarmarker ist, wird null zurückgegeben.
     */
    private String comesTimemachineFlagsMarker() {
        String s = "";
        if (peek(1) !=null) {
            s = peek(1).getText();
        }
        if (
                (isNewLine(lastToken()) || pos==0)
                && s.length() >= TIMEMACHINEFLAGS.length()
                && s.substring(0, TIMEMACHINEFLAGS.length()).compareToIgnoreCase(TIMEMACHINEFLAGS)==0
            ) {
            // Returns the rest of the comment after the marker, still untrimmed.
            return s.substring(TIMEMACHINEFLAGS.length());
        }
        return null;
    }
    /**
     * Prüft, ob ab der aktuellen Position ein Basis-Schuljahr- Kommentarmarker
     * (BASESCHOOLYEARCOMMENTMARKER)
     * gekommen ist.
     */
    private boolean comesBaseSchoolyearCommentmarker() {
        String s = "";
        if (peek(1) !=null) {
            s = peek(1).getText();
        }
        if (
                (isNewLine(lastToken()) || pos==0)
                && s.length() >= BASESCHOOLYEARCOMMENTMARKER.length()
                && s.substring(0, BASESCHOOLYEARCOMMENTMARKER.length()).compareToIgnoreCase(BASESCHOOLYEARCOMMENTMARKER)==0
            ) {
            return true;
        }
        return false;
    }
    /**
     * Bestimmt, ob die Zeile, in der wir uns gerade befinden, mit einer Pipe
     * oder mit "!|" beginnt.
     * Mit anderen Worten, einen ausführbaren Befehl.
     *
     */
    private boolean thisLineIsPipeline() {
        boolean ret = false;
        Token first = peek(0);
        Token second = peek(1);
        // A line counts as a table row when it starts with "|" or with "!" followed by "|".
        if (    (first != null && first.getTokenType() == TokenType.Pipe)) {
            ret = true;
        }
        if (    (first != null && second != null && first.getTokenType() == TokenType.Exclamationmark)
            &&  (second.getTokenType() == TokenType.Pipe)
           ) {
            ret = true;
        }
        return ret;
    }
    /**
     * Fügt einen Kommentar (COMMENTMARKER) mit dem übergebenen Text ein.
     */
    private void insertComment(String text) {
        // Each token is inserted at or before pos only when the insertion point lies at or before
        // the cursor; pos is then incremented so it still refers to the same token. Because all
        // three go to lastPositionToComment, a later comment for the same block lands above
        // earlier ones.
        Token t1 = new Token(TokenType.Hash, "#");
        tokenList.add(lastPositionToComment, t1);
        if (lastPositionToComment <= pos) {
            pos++;
        }
        Token t2 = new Token(TokenType.Text, COMMENTMARKER + " " + text);
        tokenList.add(lastPositionToComment + 1, t2);
        if (lastPositionToComment + 1 <= pos) {
            pos++;
        }
        Token t3 = new Token(TokenType.NewLine, "\r\n");
        tokenList.add(lastPositionToComment + 2, t3);
        if (lastPositionToComment + 2 <= pos) {
            pos++;
        }
    }
    /**
     * PKZ anpassen und Kommentar einfügen.
     */
    private void shiftPKZ(Token t) {
        String oldPKZ = t.getText();
        // The shift in years is passed as a signed difference, e.g. +2 from base 2007 to
        // destination 2009.
        String newPKZ = ChangeDatesWorker.changePKZ(destinationSchoolyear - oldBaseSchoolyear, oldPKZ);
        t.setText(newPKZ);
        insertComment("PKZ " + oldPKZ+" to " +newPKZ + ".");
    }
    /**
     * Schuljahr anpassen und Kommentar einfügen.
     */
    private void shiftSchoolyear(Token t) {
        String oldSchoolyear = t.getText();
        // Only the first four characters are read; the two-digit suffix is recomputed. Example:
        // "2007/08" with base 2007 and destination 2009 gives 2009 and "2009/10".
        int year = Integer.parseInt(oldSchoolyear.substring(0, 4));
        int newYear = year + destinationSchoolyear - oldBaseSchoolyear;
        String newSchoolyear = newYear + "/" + intToSchoolyear2Digits((newYear + 1) % 100);
        t.setText(newSchoolyear);
        insertComment("Schuljahr " + oldSchoolyear+" to " +newSchoolyear + ".");
    }
    /**
     * Jahr anpassen und Kommentar einfügen.
     */
    private void shiftYear(Token t) {
        String oldYear = t.getText();
        // Example: base 2007, destination 2009, "2010" becomes "2012".
        String newYear = "" + (destinationSchoolyear - oldBaseSchoolyear + Integer.parseInt(oldYear));
        t.setText(newYear);
        insertComment("year " + oldYear+" to " +newYear + ".");
    }
    /**
     * Einsatz anpassen und Kommentar einfügen.
     */
    private void shiftEinsatz(Token t) {
        String oldEinsatzString = t.getText(); // 09/10
        int firstYear = Integer.parseInt(oldEinsatzString.substring(0, 2));
        // Java's % keeps the sign, so moving "00/01" back by one year gives -1 here and 0 for the
        // second year; intToSchoolyear2Digits turns them into "99/00".
        int newFirstYear = (firstYear + destinationSchoolyear - oldBaseSchoolyear) % 100;
        int newSecondYear = (newFirstYear + 1) % 100;
        String newEinsatzString = intToSchoolyear2Digits(newFirstYear) +"/"+ intToSchoolyear2Digits(newSecondYear);
        t.setText(newEinsatzString);
        insertComment("Einsatz \"" + oldEinsatzString+"\" to \"" +newEinsatzString + "\".");
    }
    
    /**
     * Pads to two digits and maps a negative value from -99 to -1 up by 100, e.g. -1 to "99" and 5
     * to "05".
     */
    private String intToSchoolyear2Digits(int i) {
        if (i<0) {
            i+=100;
        }
        String s = ""+i;
        while (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }
    /**
     * Datum anpassen und Kommentar einfügen.
     */
    private void shiftDate(Token t) {
        Calendar cal = t.getCalendar();
        String oldDate = t.getText();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is February and month + 1 is written.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int newYear = year + destinationSchoolyear - oldBaseSchoolyear;
        // 29.02. als 28.02. nehmen falls das nur im alten
        // Schaltjahr vorkam, das neue aber kein Schaltjahr ist.
        if (month == 1 && day == 29) {
            // Every 29 February first becomes 28; the next check turns it back into 29 when the
            // new year is divisible by 4. Example: 29.02.2008 moved by +1 gives 28.02.2009.
            day = 28;
        }
        // 28.02. als 29.02. nehmen falls das nur im neuen
        // Schaltjahr vorkommt, das alte aber kein Schaltjahr war.
        if (month == 1 && day == 28 && newYear % 4 == 0) {
            // This also applies to an ordinary 28 February, e.g. 28.02.2007 moved by +1 gives
            // 29.02.2008.
            day = 29;
        }
        String dayString = (day < 10 ? "0" : "") + day;
        String monthString = (month + 1 < 10 ? "0" : "") + (month + 1);
        
        t.setText(dayString+"."+monthString+"."+newYear);
        // Keeps the token's Calendar consistent with its rewritten text.
        cal.set(newYear, month, day);
        insertComment("date " + oldDate + " to " + t.getText() + ".");
    }
    
    /**
     * Prüft, ob der Token ein Zeilenumbruch ist.
     */
    private boolean isNewLine(Token t) {
        if (t == null || t.getTokenType() != TokenType.NewLine) {
            return false;
        }
        return true;
    }
    /**
     * Prüft, ob der Token ein Ausrufezeichen ist.
     */
    private boolean isExclamationmark(Token t) {
        if (t == null || t.getTokenType() != TokenType.Exclamationmark) {
            return false;
        }
        return true;
    }
    /**
     * Prüft, ob der Token eine Pipe ist.
     */
    private boolean isPipe(Token t) {
        if (t == null || t.getTokenType() != TokenType.Pipe) {
            return false;
        }
        return true;
    }
    /**
     * Hole den Token n Positionen nach der aktuellen Position.
     */
    private Token peek(int n) {
        // Returns null past the end of the list instead of throwing, which the loop condition and
        // the marker checks rely on.
        Token t;
        if (pos + n < tokenList.size())
            t = tokenList.get(pos + n);
        else
            return null;
        return t;
    }
    /**
     * Nimm Token und mache die Position einen weiter.
     */
    private Token getToken() {
        Token t;
        // Returns the token at pos and advances the cursor; at the end, pos stays and null is
        // returned.
        if (pos < tokenList.size()) {
            pos++;
            t = tokenList.get(pos - 1);
        } else {
            return null;
        }
        return t;
    }
    /**
     * Hole den Token unmittelbar vor der aktuellen Position.
     */
    private Token lastToken() {
        // The token just before the cursor, used to test whether a Hash starts a line; null at the
        // start of the list.
        if (pos > 0) {
            return tokenList.get(pos-1);
        } else {
            return null;
        }
    }
}
