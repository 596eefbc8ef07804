/*
 * Models a question answered by typing a number, and counts the number correct when it lies within
 * a tolerance band around the stored answer. The full mark is given or nothing.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

public class InputNumberQuestion extends Question {

    private float answer;
    /**
     * Tolerance allowed below the answer, not a lower bound itself.
     */
    private float minRange;
    /**
     * Tolerance allowed above the answer, not an upper bound itself.
     */
    private float maxRange;
    private String feedback;
    private int inputType;

    @Override
    public String generateHtmlGetResponse(String response) {
        if (!response.isEmpty()) {
            // The code and value are joined with no separator; code "Q5" and response "12" give
            // "Q512".
            return getCode() + response;
        } else {
            return getCode();
        }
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
        if (response.isEmpty()) return false;
        // A non-numeric response makes parseFloat throw NumberFormatException, which is not caught
        // here.
        float tempValue = Float.parseFloat(response);
        // With answer 10, minRange 0.5 and maxRange 1, values from 9.5 to 11 inclusive count as
        // correct.
        return (answer - minRange <= tempValue) && (tempValue <= answer + maxRange);
    }

    public float getAnswer() {
        return answer;
    }

    public void setAnswer(float answer) {
        this.answer = answer;
    }

    public float getMinRange() {
        return minRange;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
