// Stand-in for Minecraft 1.21.1 (not the real game): draws nothing; records every text, item and texture call so tests can read them back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One drawString call. */
    public record DrawnText(String text, int x, int y, int color, boolean shadow) {
    }

    /** One renderItem call. */
    public record RenderedItem(ItemStack stack, int x, int y) {
    }

    /** One blit call. */
    public record Blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                       int textureWidth, int textureHeight) {
    }

    private final PoseStack pose = new PoseStack();
    public final List<DrawnText> texts = new ArrayList<>();
    public final List<RenderedItem> items = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Records the text; returns the x after it, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        texts.add(new DrawnText(text, x, y, color, dropShadow));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new RenderedItem(stack, x, y));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, u, v, width, height, textureWidth, textureHeight));
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, u, v, width, height, 256, 256);
    }

    /** Stand-in for tests: the drawn strings, in order. */
    public List<String> drawnText() {
        List<String> out = new ArrayList<>();
        for (DrawnText t : texts) {
            out.add(t.text());
        }
        return out;
    }
}
