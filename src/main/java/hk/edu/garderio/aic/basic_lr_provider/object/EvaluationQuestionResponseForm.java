/*
 * Serializable bundle of one EvaluationResponseForm with its question list and response list, all
 * set together by the only constructor and replaceable later through the setters.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;
import java.util.List;

public class EvaluationQuestionResponseForm implements Serializable {

    private EvaluationResponseForm responseForm;
    private List<EvaluationQuestion> questionList;
    private List<EvaluationResponse> responseList;

    /**
     * Stores the three references as given, with no copying or null checks, so the lists stay
     * shared with the caller. Writing an instance with Java serialization also needs the form, the
     * lists and their elements to be serializable, or NotSerializableException is thrown.
     */
    public EvaluationQuestionResponseForm(EvaluationResponseForm responseForm, List<EvaluationQuestion> questionList, List<EvaluationResponse> responseList) {
        this.responseForm = responseForm;
        this.questionList = questionList;
        this.responseList = responseList;
    }

    public EvaluationResponseForm getResponseForm() {
        return responseForm;
    }

    public void setResponseForm(EvaluationResponseForm responseForm) {
        this.responseForm = responseForm;
    }

    public List<EvaluationQuestion> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<EvaluationQuestion> questionList) {
        this.questionList = questionList;
    }

    public List<EvaluationResponse> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<EvaluationResponse> responseList) {
        this.responseList = responseList;
    }
}
