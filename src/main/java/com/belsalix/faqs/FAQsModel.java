package com.belsalix.faqs;

/**
 * A question with its answer. isCollasped is true while the answer is shown; it starts false.
 */
public class FAQsModel {

    private String id;
    private String question;
    private String answer;
    private boolean isCollasped;

    public FAQsModel(String id, String question, String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isCollasped() {
        return isCollasped;
    }

    public void setIsCollasped(boolean isCollasped) {
        this.isCollasped = isCollasped;
    }
}
