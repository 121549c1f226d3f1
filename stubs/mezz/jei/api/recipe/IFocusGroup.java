// Stand-in for JEI's IFocusGroup: the ingredients the viewer is looking up (unused by the stand-in).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
