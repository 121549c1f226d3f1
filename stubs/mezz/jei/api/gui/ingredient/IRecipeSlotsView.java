// Stand-in for JEI's IRecipeSlotsView: the laid-out slots of a shown recipe (unused by the stand-in).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
