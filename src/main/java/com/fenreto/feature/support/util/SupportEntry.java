/*
 * Describes a help-centre entry through getters only, and implementations supply every text and
 * id. getKey defaults to the question id, so entries for one question filed under different
 * categories share a key.
 */
package com.fenreto.feature.support.util;

/**
 * One help-centre question with its answer, in English (En), Indonesian (In) and Chinese (Cn),
 * and the sub category and top category it is filed under.
 */
public interface SupportEntry {
    String getQuestionId();

    String getAnswerEn();

    String getAnswerIn();

    String getQuestionCn();

    String getQuestionEn();

    String getQuestionIn();

    String getSubCategoryEn();

    String getSubCategoryIn();

    String getSubCategoryCn();

    String getSubCategoryId();

    String getTopCategoryEn();

    String getTopCategoryIn();

    String getTopCategoryCn();

    String getTopCategoryIcon();

    String getTopCategoryId();

    /**
     * A question filed under several categories has one key.
     */
    default String getKey() {
        return getQuestionId();
    }
}
