// Stand-in for NeoForge's PrefixGameTestTemplate.
package net.neoforged.neoforge.gametest;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PrefixGameTestTemplate {
}
