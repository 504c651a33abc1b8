// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (not the real library).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** A plain list of suggested completion texts (the real class also carries ranges and tooltips). */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    /** Joins several suggestion sets, dropping duplicates but keeping first-seen order. */
    public static Suggestions merge(List<Suggestions> parts) {
        LinkedHashSet<String> all = new LinkedHashSet<>();
        for (Suggestions s : parts) all.addAll(s.list);
        return new Suggestions(new ArrayList<>(all));
    }

    @Override
    public String toString() { return "Suggestions" + list; }
}
