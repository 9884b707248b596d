/*
 * Persists through LitePal the user's progress on the latest question: reply index, id of the last
 * reply message and a state of untreated, yes or no. The AppQuestion itself is not a column of
 * this record; it is loaded on demand from the newest AppQuestion row with its associations. save
 * trims the AppQuestion table so that its newest row matches lastQuestion, and saving with no
 * question empties that table. Flags kept in memory separate a question not yet loaded from one
 * cleared on purpose.
 */
package com.prilaren.feedback.message;

import android.util.Log;

import com.prilaren.feedback.http.response.AppQuestion;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class QuestionState extends DataSupport {
    //never include in table
    @Column(ignore = true)
    public static final int STATE_UNTREATED = 0;
    @Column(ignore = true)
    public static final int STATE_YES = 1;
    @Column(ignore = true)
    public static final int STATE_NO = 2;


    private int lastReplyIndex = 0;
    private long lastReplyMsgId = -1;
    private int state = STATE_UNTREATED;
    @Column(ignore = true)
    private AppQuestion lastQuestion;
    @Column(ignore = true)
    private boolean lastQuestionCleared = false;

    public int getLastReplyIndex() {
        // Reads the field directly without the lazy load, so before any load this returns 0 even
        // if lastReplyIndex holds another value.
        if (lastQuestion == null) {
            return 0;
        } else {
            return lastReplyIndex;
        }
    }

    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }

    public void setLastQuestion(AppQuestion lastQuestion) {
        this.lastQuestion = lastQuestion;
        // Passing a real question resets the flag, which allows lazy loading again after a later
        // clear.
        this.lastQuestionCleared = lastQuestion == null;
    }

    /**
     * Loads the newest AppQuestion row with its associations when none is held in memory and it
     * was not cleared through setLastQuestion(null); the result may still be null.
     */
    public AppQuestion getLastQuestion() {
        if (lastQuestion == null && !lastQuestionCleared) {
            lastQuestion = DataSupport.findLast(AppQuestion.class, true);
        }
        return lastQuestion;
    }

    public long getLastReplyMsgId() {
        return lastReplyMsgId;
    }

    public void setLastReplyMsgId(long lastReplyMsgId) {
        this.lastReplyMsgId = lastReplyMsgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Forces the lazy load first; the result is true when the state is STATE_YES or when no
     * question exists at all.
     */
    public boolean isSolved() {
        if (lastQuestion == null) {
            getLastQuestion();
        }
        return state == STATE_YES || lastQuestion == null;
    }

    public boolean isUntreated() {
        // Does not trigger the lazy load, so it returns false until getLastQuestion or isSolved
        // has filled lastQuestion.
        return state == STATE_UNTREATED && lastQuestion != null;
    }

    public long getQid() {
        // Also reads only the field, giving -1 until a question is loaded or set.
        return lastQuestion != null ? lastQuestion.qid : -1;
    }

    @Override
    public synchronized boolean save() {
        //只缓存当前回答的最后一个问题
        if (lastQuestion != null) {
            // Loaded without associations, since only its qid is compared.
            AppQuestion question = DataSupport.findLast(AppQuestion.class);
            if (question == null || question.qid != lastQuestion.qid) {
                if (question != null) {
                    // When the newest stored question has another qid it is deleted, so that row
                    // is dropped before the new one is written.
                    question.delete();
                }
                // Clears LitePal's saved state so that save inserts lastQuestion as a new row
                // instead of updating an old one.
                lastQuestion.clearSavedState();
                Log.i("QuestionData", "lastquestion save=" + lastQuestion.save());
            }
        } else {
            // No current question means every AppQuestion row is deleted.
            DataSupport.deleteAll(AppQuestion.class);
        }
        return super.save();
    }

    public boolean isLastQuestionResolved() {
        // Always returns false, whatever the state or question.
        return false;
    }
}
