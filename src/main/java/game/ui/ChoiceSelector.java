/*
 * Tracks the multiple-choice entries that have been added and the subset that is currently
 * selected. Select and deselect act only on entries that were added. Removing an entry clears it
 * and drops every selected copy of it.
 */
package game.ui;

import HD.connect.MultipleChoiceConnect;
import java.util.Vector;

public class ChoiceSelector {

	public Vector<MultipleChoiceConnect> choices = new Vector();
	public Vector<MultipleChoiceConnect> selected = new Vector();

	public void addChoice(MultipleChoiceConnect choice) {
		choice.choiceInit();
		this.choices.add(choice);
	}

	public void deselect(MultipleChoiceConnect choice) {
		if(this.choices.indexOf(choice) != -1) {
			choice.select(false);
			this.selected.remove(choice);
		}

	}

	/**
	 * Nothing stops the same choice from being added to selected twice. Vector.remove in deselect
	 * drops only the first copy, while the loop in removeChoice drops them all.
	 */
	public void select(MultipleChoiceConnect choice) {
		if(this.choices.indexOf(choice) != -1) {
			choice.select(true);
			this.selected.addElement(choice);
		}

	}

	public void removeChoice(MultipleChoiceConnect choice) {
		if(this.choices.indexOf(choice) != -1) {
			choice.choiceClear();
			choice.select(false);
			while(this.selected.remove(choice));
			this.choices.remove(choice);
		}

	}
}
