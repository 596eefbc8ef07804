/*
 * Holds what every evaluation question shares: HTML text, a code, an answer type and a mark.
 * Subclasses supply three things: encoding a response as query-style text, feedback, and marking a
 * response. Setting the question text also builds its Spanned form for display.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public abstract class Question {

    private String question;
    private Spanned questionSpanned;
    private String code;
    private String answerType;
    /**
     * Package-private, so classes in this package can read it directly as well as through getMark.
     */
    double mark;

    public Spanned getQuestionSpanned() {
        return questionSpanned;
    }

    /**
     * Subclasses prefix the result with getCode(), so the code must be set before encoding.
     */
    public abstract String generateHtmlGetResponse(String response);

    public abstract String getFeedback();

    public abstract double getCalculatedMark(String response);

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
        // The check is strictly greater than N, so API level N itself takes the single-argument
        // call.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            questionSpanned = Html.fromHtml(question, Html.FROM_HTML_MODE_LEGACY);
        } else {
            questionSpanned = Html.fromHtml(question);
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setMark(double mark) {
        this.mark = mark;
    }

    public double getMark() {
        return mark;
    }
}
