/*
 * Converts a task to JSON and back for a saved game: the category ordinal, the question, the right
 * answer index and four answers under the keys "0" to "3". getSavedTask reads the same keys, so
 * the two methods must change together.
 */
package miridex.kvizkerek.game.saved;

import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedTask {
    public static final String CATEGORY = "category";
    public static final String QUESTION = "question";
    public static final String RIGHT_ANSWER_INDEX = "right_answer_index";

    public static JSONObject getTaskObject(Task task) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(CATEGORY, task.category.ordinal());
        object.put(QUESTION, task.question);
        object.put(RIGHT_ANSWER_INDEX, task.rightAnswerIndex);
        String[] answers = task.answers;
        // Expects at least four answers and saves only the first four.
        for (int i = 0; i < 4; i++) {
            object.put(String.valueOf(i), answers[i]);
        }
        return object;
    }

    public static Task getSavedTask(JSONObject taskObject) throws JSONException {
        Category category = Category.values()[taskObject.getInt(CATEGORY)];
        String question = taskObject.getString(QUESTION);
        int rightIndex = taskObject.getInt(RIGHT_ANSWER_INDEX);
        String[] answers = new String[4];
        for (int i = 0; i < 4; i++) {
            answers[i] = taskObject.getString(String.valueOf(i));
        }
        // The rebuilt task always has exactly four answers, in their saved order, so the right
        // answer index still points to the same answer.
        return new Task(category, rightIndex, question, answers);
    }
}
