package HD.battle.ui.menulistbar.functionMenu;

/**
 * A battle menu layer: autoclose closes it when the turn ends, canselect says whether it takes a selection.
 */
public interface AutoCloseConnect {

	public void autoclose();

	public boolean canselect();
}
