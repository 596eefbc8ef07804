/*
 * A mutable holder for one step of a question walkthrough: the question text, up to four response
 * labels, and for each response the id of the step it leads to. It does no checks and no lookups
 * of its own.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * One row of algorithm_question: a question with up to four responses, each linking to the next question's aqid.
 */
public class AlgorithmQuestion {

    /**
     * The id that links of other questions point at; AlgorithmQuestionActivity starts from the
     * aqid carried in its Algorithm extra.
     */
    private int aqid;
    private String question;
    /**
     * response1 to response4 pair by number with link1 to link4, so response2 leads to the
     * question whose aqid equals link2.
     */
    private String response1;
    private String response2;
    private String response3;
    private String response4;
    /**
     * Unset links keep the int default 0, as unset texts stay null.
     */
    private int link1;
    private int link2;
    private int link3;
    private int link4;
    /**
     * Kept as set; nothing here checks it against how many response fields are non-null.
     */
    private int numChoice;

    public int getAqid() {
        return aqid;
    }

    public void setAqid(int aqid) {
        this.aqid = aqid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResponse1() {
        return response1;
    }

    public void setResponse1(String response1) {
        this.response1 = response1;
    }

    public String getResponse2() {
        return response2;
    }

    public void setResponse2(String response2) {
        this.response2 = response2;
    }

    public String getResponse3() {
        return response3;
    }

    public void setResponse3(String response3) {
        this.response3 = response3;
    }

    public String getResponse4() {
        return response4;
    }

    public void setResponse4(String response4) {
        this.response4 = response4;
    }

    public int getLink1() {
        return link1;
    }

    public void setLink1(int link1) {
        this.link1 = link1;
    }

    public int getLink2() {
        return link2;
    }

    public void setLink2(int link2) {
        this.link2 = link2;
    }

    public int getLink3() {
        return link3;
    }

    public void setLink3(int link3) {
        this.link3 = link3;
    }

    public int getLink4() {
        return link4;
    }

    public void setLink4(int link4) {
        this.link4 = link4;
    }

    public int getNumChoice() {
        return numChoice;
    }

    public void setNumChoice(int numChoice) {
        this.numChoice = numChoice;
    }
}
