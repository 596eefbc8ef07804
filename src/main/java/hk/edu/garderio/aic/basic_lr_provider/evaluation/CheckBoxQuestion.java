/*
 * Models a multiple-choice question where several of up to six options, lettered a to f, may be
 * ticked, and marks each option on its own. setOptionList must run before setAnswer, because
 * setAnswer turns the comma-separated answer letters into one 1/2 code per option. A response is
 * the same kind of comma-separated letter string. Marking turns the response into codes the same
 * way and compares the two code lists option by option. The response is also encoded as one y/n
 * pair per option.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

import android.text.Html;
import android.text.Spanned;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CheckBoxQuestion extends Question {

    /**
     * Raw answer text such as "a,c"; checkCorrectForSelectedOption searches this string directly
     * rather than answerList.
     */
    private String answer;
    /**
     * One code per option in option order: 1 when that option's letter is in the answer, 2 when it
     * is not.
     */
    private List<Integer> answerList = new LinkedList<>();
    private List<String> optionList;
    /**
     * Read by index alongside optionList, so it needs at least as many entries as there are
     * options.
     */
    private List<Double> markList;
    private List<String> feedbackList;
    private List<Spanned> optionSpannedList = new LinkedList<>();

    @Override
    public String generateHtmlGetResponse(String response) {
        StringBuilder result = new StringBuilder();
        List<String> selectedList = Arrays.asList(splitResponseToArray(response));
        // Every option gets a pair, ticked or not; with code "Q1", three options and response
        // "a,c" the result is "Q1a=y&Q1b=n&Q1c=y".
        for (int i = 0; i < optionList.size(); i++) {
            String optionChar = convertQuestionNumberToAlpha(i);
            String optionCode = getCode() + optionChar;
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(optionCode).append("=");
            if (selectedList.contains(optionChar)) {
                result.append("y");
            } else {
                result.append("n");
            }
        }
        return result.toString();
    }

    @Override
    public String getFeedback() {
        return feedbackList.toString();
    }

    @Override
    public double getCalculatedMark(String response) {
        String[] selectedArray = splitResponseToArray(response);
        List<String> selectedList = Arrays.asList(selectedArray);
        List<Integer> responseList = convertAnswerResponseToList(selectedList);
        double correctMark = 0;
        for (int i = 0; i < optionList.size(); i++) {
            // An option scores its mark when ticked and expected, or unticked and not expected;
            // with answer "a,c" ([1,2,1]), response "a" ([1,2,2]) and marks [1,1,1], the total is
            // 2.
            correctMark += answerList.get(i) == responseList.get(i) ? markList.get(i) : 0;
        }
        return correctMark;
    }

    public boolean checkCorrectForSelectedOption(String text, boolean checked) {
        // The last character of the option text is taken as its letter, and answer.contains tests
        // for it in the raw answer string.
        String tag = text.substring(text.length() - 1);
        return (checked && answer.contains(tag)) || (!checked && !answer.contains(tag));
    }

    public boolean checkCorrect(String response) {
        double calculateMark = getCalculatedMark(response);
        // A response counts as correct only when the per-option total reaches the question's
        // overall mark.
        return calculateMark >= getMark();
    }

    public List<Double> getMarkList() {
        return markList;
    }

    public void setMarkList(List<Double> markList) {
        this.markList = markList;
    }

    public List<String> getFeedbackList() {
        return feedbackList;
    }

    public void setFeedbackList(List<String> feedbackList) {
        this.feedbackList = feedbackList;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
        // optionList must already be set, because the conversion loops over it to build one code
        // per option.
        List<String> answerPlainList = Arrays.asList(answer.split(","));
        this.answerList = convertAnswerResponseToList(answerPlainList);
    }

    public List<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<String> optionList) {
        this.optionList = optionList;
        // Each option's HTML is appended to the list created with the object.
        for (String s : optionList) {
            Spanned spanned = Html.fromHtml(s);
            optionSpannedList.add(spanned);
        }
    }

    public List<Spanned> getOptionSpannedList() {
        return optionSpannedList;
    }

    private String[] splitResponseToArray(String response) {
        return response.split(",");
    }

    private List<Integer> convertAnswerResponseToList(List<String> responseList) {
        List<Integer> convertedList = new LinkedList<>();
        for (int i = 0; i < optionList.size(); i++) {
            String optionChar = convertQuestionNumberToAlpha(i);
            // 2 means "not selected" and 1 means "selected", matching the codes compared in
            // getCalculatedMark.
            int answer = 2;
            if (responseList.contains(optionChar)) {
                answer = 1;
            }
            convertedList.add(answer);
        }
        return convertedList;
    }

    private String convertQuestionNumberToAlpha(int number) {
        // Only indexes 0 to 5 have letters; any other index gives an empty string.
        switch (number) {
            case 0:
                return "a";
            case 1:
                return "b";
            case 2:
                return "c";
            case 3:
                return "d";
            case 4:
                return "e";
            case 5:
                return "f";
            default:
                return "";
        }
    }

}
