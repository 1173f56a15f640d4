/*
 * Holds SQL constraint fragments that are appended after a column type in CREATE TABLE statements
 * to point that column at a parent table's key. The HARD variants and the room and chat ones add
 * ON DELETE CASCADE, so deleting the parent row also deletes child rows when SQLite foreign key
 * enforcement is on.
 */
package me.welretor.db.tables;

public interface References {
    public static final String USER_ID_HARD_REFERENCE = "REFERENCES " +Tables.USER+ "(user_id) ON DELETE CASCADE";
    public static final String USER_ID_SOFT_REFERENCE = "REFERENCES " +Tables.USER+ "(user_id)";
    public static final String LIST_ID = "REFERENCES " +Tables.LIST+ "(list_id)";
    /**
     * Begins with a space, unlike USER_ID_HARD_REFERENCE, so the unspaced fragments must follow
     * text that already ends in a space.
     */
    public static final String GROUP_ID = " REFERENCES " +Tables.GROUP+ "(group_id)";
    public static final String ROOM_ID_REFERENCE = "REFERENCES " +Tables.ROOM+" (room_id) ON DELETE CASCADE ON UPDATE CASCADE";
    public static final String CHAT_USER_REFERENCE = "REFERENCES " +Tables.MESSAGE+" (user_id) ON DELETE CASCADE ON UPDATE CASCADE";
    public static final String POLL_ID_HARD_REFERENCE = "REFERENCES " +Tables.POLL+ "("+ PollTable.PollColumns.POLL_ID+") ON DELETE CASCADE";
    public static final String SURVEY_ID = " REFERENCES " +Tables.SURVEYS+ "("+ SurveyTable.SurveyColumns.SURVEY_ID+")";
    public static final String FILTER_ID = " REFERENCES " +Tables.FILTER_REFERENCE+ "(filter_id)";
    public static final String SURVEY_QUESTION_ID = " REFERENCES " +Tables.SURVEY_QUESTIONS+ "("+SurveyQuestionsTable.SurveyQuestionColumns.QUESTION_ID+")";
    public static final String ITEM_ID = "REFERENCES " +Tables.ITEMS+ "(id)";
}
