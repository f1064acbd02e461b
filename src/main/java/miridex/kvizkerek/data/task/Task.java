package miridex.kvizkerek.data.task;

/**
 * One question with its four answers and the index of the right one.
 */
public class Task {

    /**
     * Seconds to answer a question; GameActivity sets it from the settings, whose default index
     * (SettingsData.SECONDS_TO_ANSWER_DEFAULT) means 60 seconds.
     */
    public static int ANSWER_TIME = 60;

    public final Category category;
    public final int rightAnswerIndex;
    public final String question;
    public final String[] answers;

    /**
     * The answers array is stored as passed, not copied.
     */
    public Task(Category category, int rightAnswerIndex, String question, String[] answers) {
        this.category = category;
        this.rightAnswerIndex = rightAnswerIndex;
        this.question = question;
        this.answers = answers;
    }

    /**
     * This throws when rightAnswerIndex falls outside answers, for example 4 with four answers.
     */
    public String getGoodAnswerString() {
        return answers[rightAnswerIndex];
    }
}
