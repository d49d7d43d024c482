/*
 * Holds one FAQ entry and a mutable expanded flag. A list can flip the flag and read it back to
 * decide whether to show the answer.
 */
package com.belsalix.faqs;

/**
 * A question with its answer. isExpanded is true while the answer is shown; it starts false.
 */
public class FAQsModel {

    private String id;
    private String question;
    private String answer;
    private boolean isExpanded;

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

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
