// Stand-in for Minecraft 1.21.1 (not the real game): the own content of a component (literal text, translation).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Stand-in: the text this content renders to (translations resolved through I18n). */
    String resolveText();
}
