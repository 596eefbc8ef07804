/*
 * Builds each question type through its setters alone, with no screen. It then checks three
 * things: the mark given for an answer string, whether checkCorrect agrees, and the query text
 * built by generateHtmlGetResponse.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The marking rules of each question type, at their edges.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionScoringTest {

    @Test
    public void radioAndSelectMatchIgnoringCase() {
        RadioQuestion radio = new RadioQuestion();
        radio.setCode("Q1");
        radio.setMark(2);
        radio.setAnswer("b");
        // Marking ignores case, so "B" earns the full 2 marks for answer "b" and any other letter
        // earns 0.
        assertEquals(2, radio.getCalculatedMark("B"), 0);
        assertEquals(0, radio.getCalculatedMark("a"), 0);
        // The radio response is the code followed directly by the answer, with no separator.
        assertEquals("Q1b", radio.generateHtmlGetResponse("b"));

        SelectSubQuestion sub = new SelectSubQuestion();
        sub.setAnswer("a");
        sub.setMark(0.5);
        assertEquals(0.5, sub.getCalculatedMark("A"), 0);
        // A null answer counts as not correct rather than raising an error.
        assertFalse(sub.checkCorrect(null));
    }

    @Test
    public void checkBoxCreditsEachOptionWhoseStateMatches() {
        CheckBoxQuestion question = new CheckBoxQuestion();
        question.setCode("Q2");
        question.setMark(3);
        question.setOptionList(Arrays.asList("x", "y", "z"));
        question.setAnswer("a,c");
        question.setMarkList(Arrays.asList(1.0, 1.0, 1.0));

        // "a,c" ticks options a and c of the three. Each option earns its 1 when its ticked state
        // matches the answer. So "a" matches a and the unticked b but not c, giving 2; "" matches
        // only b, giving 1; "b" matches none, giving 0.
        assertEquals(3, question.getCalculatedMark("a,c"), 0);
        assertEquals(2, question.getCalculatedMark("a"), 0);
        assertEquals(1, question.getCalculatedMark(""), 0);
        assertEquals(0, question.getCalculatedMark("b"), 0);
        assertFalse(question.checkCorrect("a"));
        // The order of the letters does not matter to checkCorrect.
        assertTrue(question.checkCorrect("c,a"));
        // Each option letter gets y or n, and the pairs are joined with &.
        assertEquals("Q2a=y&Q2b=n&Q2c=y", question.generateHtmlGetResponse("a,c"));
    }

    @Test
    public void numberAcceptsItsRangeInclusive() {
        InputNumberQuestion question = new InputNumberQuestion();
        question.setMark(1);
        question.setAnswer(10);
        question.setMinRange(1);
        question.setMaxRange(0);

        // With answer 10, minRange 1 and maxRange 0, the accepted band is 9 to 10 with both ends
        // included. So 8.9 and 10.1 fall outside, and an empty answer scores 0.
        assertEquals(1, question.getCalculatedMark("9"), 0);
        assertEquals(1, question.getCalculatedMark("10"), 0);
        assertEquals(0, question.getCalculatedMark("8.9"), 0);
        assertEquals(0, question.getCalculatedMark("10.1"), 0);
        assertEquals(0, question.getCalculatedMark(""), 0);
    }

    @Test
    public void multiSubAddsItsBlanksInOrder() {
        MultiSubQuestion question = new MultiSubQuestion();
        SelectSubQuestion first = new SelectSubQuestion();
        first.setCode("S1");
        first.setAnswer("b");
        first.setMark(0.5);
        first.setOptionPair(new HashMap<>());
        SelectSubQuestion second = new SelectSubQuestion();
        second.setCode("S2");
        second.setAnswer("a");
        second.setMark(0.5);
        question.setSubQuestionList(Arrays.asList(first, second));

        // The answer splits at ^ and each piece goes to the sub-question in the same place. "b^a"
        // earns both 0.5 marks; the swapped "a^b" earns none.
        assertEquals(1, question.getCalculatedMark("b^a"), 0);
        assertEquals(0, question.getCalculatedMark("a^b"), 0);
        assertEquals("S1=b&S2=a", question.generateHtmlGetResponse("b^a"));
        // a last blank left empty is still a piece of its own
        assertEquals(0.5, question.getCalculatedMark("b^"), 0);
        assertEquals("S1=b&S2=", question.generateHtmlGetResponse("b^"));
    }
}
