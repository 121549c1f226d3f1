// Stand-in for JEI's IRecipeCategoryRegistration.
package mezz.jei.api.registration;

public interface IRecipeCategoryRegistration {
}
