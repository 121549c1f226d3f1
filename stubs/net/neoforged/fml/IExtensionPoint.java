// Stand-in for NeoForge's IExtensionPoint: marks a type a mod container can hold as an extension.
package net.neoforged.fml;

public interface IExtensionPoint {
}
