// Stand-in for NeoForge's BasicItemListing.
package net.neoforged.neoforge.common;

public class BasicItemListing {
}
