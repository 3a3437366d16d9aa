/*
 * Tokens in page order; concatenating their texts rebuilds the page.
 */
package workerthreads.fitnessescriptcorrector;

import java.util.ArrayList;

public class TokenList extends ArrayList<Token> {

}
