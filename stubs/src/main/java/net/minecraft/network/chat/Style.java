// Stand-in for Minecraft 1.21.1 (not the real game): text style; here only the colour.
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final TextColor color;

    private Style(@Nullable TextColor color) {
        this.color = color;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public boolean isEmpty() {
        return this == EMPTY || color == null;
    }

    public Style withColor(@Nullable TextColor color) {
        return color == null && this.color == null ? this : new Style(color);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting));
    }

    /** Colours set the colour; RESET clears the style. */
    public Style applyFormat(ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) {
            return EMPTY;
        }
        // A format for which TextColor.fromLegacyFormat gives null clears the colour here, unlike
        // Minecraft, where a format such as bold sets its own flag and keeps the colour.
        return withColor(formatting);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) {
            s = s.applyFormat(f);
        }
        return s;
    }

    /** This style on top of {@code parent}: values set here win. */
    public Style applyTo(Style parent) {
        if (this.isEmpty()) {
            return parent;
        }
        if (parent.isEmpty()) {
            return this;
        }
        return new Style(color != null ? color : parent.color);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + "}";
    }
}
