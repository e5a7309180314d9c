package com.branobex.listener;

public interface GridQuestionAnswerListener {


    public enum Type {
        ANSWER_Y, //답변 완료
        ANSWER_N, //답변 미 완료
        NO_ANSWER //상관 없음
    }

    /**
     * row arrives as Object, so implementers must cast it to the grid's row type.
     */
    boolean onclickGridQuestion(int position, Object row, Type answerType);

}
