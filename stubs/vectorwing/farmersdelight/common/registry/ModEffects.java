// Stand-in for Farmer's Delight's ModEffects.
package vectorwing.farmersdelight.common.registry;

public class ModEffects {
}
