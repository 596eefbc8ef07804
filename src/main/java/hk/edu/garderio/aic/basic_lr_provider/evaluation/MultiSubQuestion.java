/*
 * Groups several select sub-questions under one question. A single response string is split on
 * carets, and piece i goes to sub-question i. The encoded response is built by joining each
 * sub-question's encoding with "&". The mark is the sum of the marks the sub-questions give.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

import java.util.List;

public class MultiSubQuestion extends Question {


    private String feedback;
    private List<SelectSubQuestion> subQuestionList;

    @Override
    public String generateHtmlGetResponse(String response) {
        // Needs one piece per sub-question; an empty answer is an empty piece.
        String[] responseArray = convertResponseToArray(response);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < subQuestionList.size(); i++) {
            if (i > 0) result.append("&");
            // With sub-question codes "Q3a" and "Q3b" and response "2^", this yields "Q3a=2&Q3b=".
            result.append(subQuestionList.get(i).generateHtmlGetResponse(responseArray[i]));
        }
        return result.toString();
    }

    @Override
    public String getFeedback() {
        return feedback;
    }

    @Override
    public double getCalculatedMark(String response) {
        String[] responseArray = convertResponseToArray(response);
        // Each sub-question adds its own full mark when its piece is correct, so this total does
        // not use this question's own mark.
        float correctMark = 0;
        for (int i = 0; i < subQuestionList.size(); i++) {
            correctMark += subQuestionList.get(i).getCalculatedMark(responseArray[i]);
        }
        return correctMark;
    }

    public void setMark(float mark) {
        // Overload taking a float; it widens the value and stores it through the double setter.
        super.setMark(mark);
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public List<SelectSubQuestion> getSubQuestionList() {
        return subQuestionList;
    }

    public void setSubQuestionList(List<SelectSubQuestion> subQuestionList) {
        this.subQuestionList = subQuestionList;
    }

    // Sub-question responses are separated by a literal caret
    private String[] convertResponseToArray(String response) {
        // The -1 limit keeps trailing empty pieces, so "x^" splits into "x" and "" rather than
        // just "x".
        return response.split("\\^", -1);
    }
}
