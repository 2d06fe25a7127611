package com.quaralia.app.config;

/**
 * Paths of the platform's web pages, appended to the platform URL cut after "EMP7".
 */
public interface IEmployee {

    /** The user's business card. */
    String PAGE_MINE_CARD_URL = "/pages/mycard/mycard.html";

    /** The feedback form (platform 7.2 and later). */
    String PAGE_FEEDBACK_URL = "/pages/feedback/feedback.html";
}
