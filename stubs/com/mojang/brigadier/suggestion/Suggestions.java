// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (not the real library).
package com.mojang.brigadier.suggestion;

import java.util.List;

/** A plain list of suggested completion texts (the real class also carries ranges and tooltips). */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    @Override
    public String toString() { return "Suggestions" + list; }
}
