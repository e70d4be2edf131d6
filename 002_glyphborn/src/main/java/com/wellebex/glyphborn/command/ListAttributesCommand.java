/*
 * Registers the Brigadier command attributelist. With no argument it lists every attribute in the
 * built-in registry. With one word it lists only attributes whose registry namespace equals that
 * word. Each entry goes to the command source as id - descriptionId, framed by a header and a
 * count line. The command result is the number of entries sent.
 */
package com.wellebex.glyphborn.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /attributelist [mod_id] - 登録されているAttribute IDとDescription IDを一覧表示
 */
public final class ListAttributesCommand {

    private ListAttributesCommand() {}

    /**
     * Hands the event's dispatcher to register, which can also be called with any dispatcher
     * directly.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("attributelist")
                .executes(ListAttributesCommand::executeAll)
                .then(Commands.argument("mod_id", StringArgumentType.word())
                    .executes(ListAttributesCommand::executeFiltered))
        );
    }

    private static int executeAll(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        source.sendSuccess(() -> Component.literal("=== All Attributes ==="), false);
        source.sendSuccess(() -> Component.literal("Format: ID - Description ID"), false);

        // A one-element array is used because the count is read inside a lambda, which needs an
        // effectively final variable; a plain int incremented in the loop would not qualify.
        int[] count = {0};
        // すべてのAttributesを一覧表示
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
            String descriptionId = attribute.getDescriptionId();
            
            // フォーマット: ID - Description ID
            String messageText = id + " - " + descriptionId;
            source.sendSuccess(() -> Component.literal(messageText), false);
            count[0]++;
        }

        source.sendSuccess(() -> Component.literal("=== Total: " + count[0] + " ==="), false);

        return count[0];
    }

    private static int executeFiltered(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String modId = StringArgumentType.getString(context, "mod_id");
        
        source.sendSuccess(() -> Component.literal("=== Attributes for mod: " + modId + " ==="), false);
        source.sendSuccess(() -> Component.literal("Format: ID - Description ID"), false);

        int[] count = {0};
        // 指定されたMODのAttributesのみ表示
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
            
            // Mod IDをフィルタリング
            if (!id.getNamespace().equals(modId)) {
                continue;
            }
            
            String descriptionId = attribute.getDescriptionId();
            
            // フォーマット: ID - Description ID
            String messageText = id + " - " + descriptionId;
            source.sendSuccess(() -> Component.literal(messageText), false);
            count[0]++;
        }

        source.sendSuccess(() -> Component.literal("=== Found: " + count[0] + " ==="), false);

        // Returns zero when no attribute matched, after still sending the header and footer.
        return count[0];
    }
}
