// Stand-in for NeoForge's ObfuscationReflectionHelper.
package net.neoforged.fml.util;

public class ObfuscationReflectionHelper {
}
