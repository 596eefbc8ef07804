/*
 * Models a single-choice question. The response is one option letter, which is encoded by
 * appending it to the code and marked by comparing it to the answer without regard to case. The
 * full mark is given or nothing.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

import android.text.Html;
import android.text.Spanned;

import java.util.LinkedList;
import java.util.List;

public class RadioQuestion extends Question {

    private String answer;
    private List<String> optionList;
    private String feedback;
    private List<Spanned> spannedList;

    @Override
    public String generateHtmlGetResponse(String response) {
        // No separator is added; code "Q2" and response "b" give "Q2b".
        return getCode() + response;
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

    public boolean checkCorrect(String response) {
        // Case is ignored, so response "B" matches answer "b"; a null answer gives false rather
        // than throwing.
        return response.equalsIgnoreCase(answer);
    }

    public List<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<String> optionList) {
        this.optionList = optionList;
        // A new list is built on each call, so it always holds exactly one span per current
        // option.
        spannedList = new LinkedList<>();
        for (String s : optionList) {
            Spanned sp = Html.fromHtml(s);
            spannedList.add(sp);
        }
    }

    public List<Spanned> getSpannedList() {
        return spannedList;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
