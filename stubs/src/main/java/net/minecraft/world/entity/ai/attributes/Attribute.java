// Stand-in for Minecraft 1.21.1 (not the real game): an entity attribute with a translation key and a default value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.ChatFormatting;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;
    private Sentiment sentiment = Sentiment.POSITIVE;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return value;
    }

    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    public boolean isClientSyncable() {
        return syncable;
    }

    public Attribute setSentiment(Sentiment sentiment) {
        this.sentiment = sentiment;
        return this;
    }

    /** Blue for a good change, red for a bad one (gray for neutral attributes). */
    public ChatFormatting getStyle(boolean positive) {
        return sentiment.getStyle(positive);
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    public enum Sentiment {
        POSITIVE,
        NEUTRAL,
        NEGATIVE;

        public ChatFormatting getStyle(boolean positive) {
            return switch (this) {
                case POSITIVE -> positive ? ChatFormatting.BLUE : ChatFormatting.RED;
                case NEUTRAL -> ChatFormatting.GRAY;
                case NEGATIVE -> positive ? ChatFormatting.RED : ChatFormatting.BLUE;
            };
        }
    }
}
