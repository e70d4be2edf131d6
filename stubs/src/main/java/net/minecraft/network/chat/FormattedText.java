// Stand-in for Minecraft 1.21.1 (not the real game): a piece of text (Component is one).
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
