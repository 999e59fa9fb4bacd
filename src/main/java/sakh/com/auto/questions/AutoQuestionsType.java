/*
 * Integer codes for a comment mode: disabled 0, enabled 1, private 2.
 */
package sakh.com.auto.questions;

public class AutoQuestionsType {

    public static final int COMMENTS_DISABLED = 0;
    public static final int COMMENTS_ENABLED = 1;
    public static final int COMMENTS_PRIVATE = 2;
}
