package miridex.kvizkerek.data.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads the question tables; each Category has its own table named by getDbMainName.
 */
public class Table {

    private static final String ID = "id";
    private static final String QUESTION = "question";
    private static final String RIGHT_ANSWER = "right_answer";
    /**
     * Column order matches the answer index: rightAnswerIndex 2 means answer2.
     */
    private static final String[] ANSWERS = {"answer0", "answer1", "answer2", "answer3"};

    /**
     * The ids of every question of the category, in id order.
     */
    public static ArrayList<Integer> getAllIndices(SQLiteDatabase db, Category category) {
        ArrayList<Integer> indices = new ArrayList<>();
        // The last argument orders by id, so the list is ascending.
        try (Cursor cursor = db.query(category.getDbMainName(), new String[]{ID},
                null, null, null, null, ID)) {
            while (cursor.moveToNext()) {
                indices.add(cursor.getInt(0));
            }
        }
        return indices;
    }

    /**
     * The question with the given id, or null if the table has none.
     */
    public static Task getTask(SQLiteDatabase db, int index, Category category) {
        String[] columns = {QUESTION, RIGHT_ANSWER, ANSWERS[0], ANSWERS[1], ANSWERS[2], ANSWERS[3]};
        // The id is passed as a bound argument, not built into the SQL.
        try (Cursor cursor = db.query(category.getDbMainName(), columns,
                ID + " = ?", new String[]{String.valueOf(index)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String question = cursor.getString(0);
            // This is an index into answers, read from column 1 of the columns array.
            int rightAnswerIndex = cursor.getInt(1);
            String[] answers = new String[ANSWERS.length];
            for (int i = 0; i < answers.length; i++) {
                // Cursor columns 2 to 5 are answer0 to answer3, in the order they appear in
                // columns.
                answers[i] = cursor.getString(2 + i);
            }
            return new Task(category, rightAnswerIndex, question, answers);
        }
    }
}
