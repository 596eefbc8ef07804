/*
 * Models one selectable blank inside a MultiSubQuestion. The text before and after the blank is
 * kept as HTML, and also as Spanned for display. The response is encoded as a "code=value" pair
 * and marked by comparing it to the answer without regard to case. The answer must be set before
 * marking, since the comparison is called on it.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;

public class SelectSubQuestion extends Question {

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private HashMap<String, String> optionPair;
    private String answer;
    private String questionPrefix;
    private String questionSuffix;
    private Spanned questionPrefixSpanned;
    private Spanned questionSuffixSpanned;
    private String feedback;

    @Override
    public String generateHtmlGetResponse(String response) {
        // The "=" makes each piece a key=value pair, and MultiSubQuestion joins the pieces with
        // "&".
        return getCode() + "=" + response;
    }

    @Override
    public String getFeedback() {
        return feedback;
    }

    @Override
    public double getCalculatedMark(String response) {
        if (checkCorrect(response)) return getMark();
        return 0;
    }

    public double getCalculatedMarkDouble(String response) {
        // Returns a fixed 0.2 for a correct response, whatever getMark holds; getCalculatedMark
        // uses the stored mark instead.
        if (checkCorrect(response)) return 0.2;
        return 0;
    }

    public boolean checkCorrect(String response) {
        // A null response gives false, while a null answer throws, because the call is made on
        // answer.
        return answer.equalsIgnoreCase(response);
    }

    public String getQuestionPrefix() {
        return questionPrefix;
    }

    public void setQuestionPrefix(String questionPrefix) {
        this.questionPrefix = questionPrefix;
        // The Spanned copy is rebuilt whenever the raw prefix changes, so the two fields stay in
        // step.
        questionPrefixSpanned = Html.fromHtml(questionPrefix);
    }

    public String getQuestionSuffix() {
        return questionSuffix;
    }

    public void setQuestionSuffix(String questionSuffix) {
        this.questionSuffix = questionSuffix;
        questionSuffixSpanned = Html.fromHtml(questionSuffix);
    }

    public Spanned getQuestionPrefixSpanned() {
        return questionPrefixSpanned;
    }

    public Spanned getQuestionSuffixSpanned() {
        return questionSuffixSpanned;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public HashMap<String, String> getOptionPair() {
        return optionPair;
    }

    public void setOptionPair(HashMap<String, String> optionPair) {
        this.optionPair = optionPair;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
