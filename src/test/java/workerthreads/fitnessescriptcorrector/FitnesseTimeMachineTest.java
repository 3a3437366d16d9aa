/*
 * Lexes a page, runs the time machine to move it from base school year 2011 to 2012, and compares
 * the joined token texts with the expected page. The expected pages show the header year
 * rewritten, dates and school years moved, and one marker line ending in \r\n per change, listed
 * in reverse order of appearance.
 */
package workerthreads.fitnessescriptcorrector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** the rules of Lexer and FitnesseTimeMachine, on pages that carry their base school year 2011 */
public class FitnesseTimeMachineTest {

    private static final String HEADER = "#basisschuljahr: 2011\n!|de.isb.svp.fixture.SvpAdapterFixture|\n";

    /** the page moved to the base school year 2012 */
    private String correct(String page) {
        TokenList tokens = new Lexer().lex(page);
        new FitnesseTimeMachine(tokens, 2012).run();
        // Joining every token's text rebuilds the page, so the comparison also catches any
        // characters the lexer loses or alters.
        String text = "";
        for (Token token : tokens) {
            text += token.getText();
        }
        return text;
    }

    @Test
    public void twentyNinthOfFebruaryFollowsTheLeapYears() {
        // A move by one year maps 28 February 2011 to the leap day 29.02.2012, and the leap day
        // itself to 28.02.2013.
        assertEquals("#basisschuljahr: 2012\n"
                + "#fitnesse-time-machine changed date 29.02.2012 to 28.02.2013.\r\n"
                + "#fitnesse-time-machine changed date 28.02.2011 to 29.02.2012.\r\n"
                + "!|de.isb.svp.fixture.SvpAdapterFixture|\n|29.02.2012|28.02.2013|\n",
                correct(HEADER + "|28.02.2011|29.02.2012|\n"));
    }

    /**
     * 2011/13 stays because its years are not consecutive; 31.02.2011 and both long digit runs
     * stay unchanged.
     */
    @Test
    public void onlyWhatLooksLikeADateOrSchoolYearIsMoved() {
        // what follows a skipped invalid date or a PKZ with a wrong check digit is read on its own
        assertEquals("#basisschuljahr: 2012\n"
                + "#fitnesse-time-machine changed date 02.01.2011 to 02.01.2012.\r\n"
                + "#fitnesse-time-machine changed date 01.01.2011 to 01.01.2012.\r\n"
                + "#fitnesse-time-machine changed Schuljahr 2011/12 to 2012/13.\r\n"
                + "!|de.isb.svp.fixture.SvpAdapterFixture|\n"
                + "|2012/13 |2011/13 |31.02.2011|01.01.2012|1234567890|123456789|02.01.2012|\nbis 31.02.2011",
                correct(HEADER + "|2011/12 |2011/13 |31.02.2011|01.01.2011|1234567890|123456789|02.01.2011|\nbis 31.02.2011"));
    }

    @Test
    public void oldMarkerLinesGoAndTheTimeMachineCanBeSwitchedOff() {
        // The old marker line is dropped, the date after "#Zeitmaschine: aus" keeps 2011, and the
        // marker for the later date goes after the "ein" line rather than under the header.
        assertEquals("#basisschuljahr: 2012\n!|de.isb.svp.fixture.SvpAdapterFixture|\n"
                + "#Zeitmaschine: aus\n|01.01.2011|\n"
                + "#Zeitmaschine: ein\n"
                + "#fitnesse-time-machine changed date 02.01.2011 to 02.01.2012.\r\n|02.01.2012|\n",
                correct(HEADER + "#fitnesse-time-machine changed date 01.01.2010 to 01.01.2011.\n"
                        + "#Zeitmaschine: aus\n|01.01.2011|\n#Zeitmaschine: ein\n|02.01.2011|\n"));
    }
}
