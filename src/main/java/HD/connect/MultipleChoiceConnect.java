package HD.connect;

/**
 * One entry of a ChoiceSelector: init when added, select to mark it, clear when the choice is reset.
 */
public interface MultipleChoiceConnect {

	public void choiceInit();

	public void choiceClear();

	public void select(boolean selected);
}
