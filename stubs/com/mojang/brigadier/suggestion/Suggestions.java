// Stand-in for Brigadier's Suggestions: the completion texts offered for an argument.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
