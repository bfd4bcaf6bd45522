// Stand-in for Brigadier's LiteralArgumentBuilder (not served here): a fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

/**
 * Serves itself as the tree node, unlike Brigadier, which builds nodes.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    public boolean accepts(String word, Map<String, Object> arguments) {
        return literal.equals(word);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }
}
