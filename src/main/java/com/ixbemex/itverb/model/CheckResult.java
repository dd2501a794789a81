/*
 * Holds one graded answer. The accepted answers and the user's text are fixed when the object is
 * built. The correctness flag is set later by whoever compares them, and isCorrect returns false
 * until setCorrect is called.
 */
package com.ixbemex.itverb.model;

import java.util.List;

public class CheckResult {
    private List<String> rightAnswers;
    private String userAnswer;
    private boolean correct;

    public CheckResult(List<String> rightAnswers, String userAnswer) {
        this.rightAnswers = rightAnswers;
        this.userAnswer = userAnswer;
    }

    public List<String> getRightAnswers() {
        return rightAnswers;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    @Override
    public String toString() {
        return "CheckResult{" +
            "rightAnswer=" + rightAnswers +
            ", userAnswer='" + userAnswer + '\'' +
            ", correct=" + correct +
            '}';
    }
}
