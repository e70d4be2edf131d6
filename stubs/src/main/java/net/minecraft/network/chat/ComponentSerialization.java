// Stand-in for Minecraft 1.21.1 (not the real game): the component codec (text/translate/with/fallback/color/extra).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
    /** Always writes a map: {text:"..."} or {translate:"...",with:[...]}, plus color and extra when set. */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            return decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component value) {
            return encode(ops, value);
        }
    };

    private ComponentSerialization() {
    }

    private static <T> DataResult<T> encode(DynamicOps<T> ops, Component c) {
        Map<String, T> map = new LinkedHashMap<>();
        ComponentContents contents = c.getContents();
        if (contents instanceof PlainTextContents p) {
            map.put("text", ops.createString(p.text()));
        } else if (contents instanceof TranslatableContents t) {
            map.put("translate", ops.createString(t.getKey()));
            if (t.getFallback() != null) {
                map.put("fallback", ops.createString(t.getFallback()));
            }
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object a : t.getArgs()) {
                    if (a instanceof Component ac) {
                        DataResult<T> r = encode(ops, ac);
                        if (r.isError()) {
                            return r;
                        }
                        args.add(r.getOrThrow());
                    } else if (a instanceof Boolean b) {
                        args.add(ops.createBoolean(b));
                    } else if (a instanceof Number n) {
                        args.add(ops.createNumeric(n));
                    } else {
                        args.add(ops.createString(String.valueOf(a)));
                    }
                }
                map.put("with", ops.createList(args.stream()));
            }
        } else {
            // Only plain text and translatable contents can be encoded here, while vanilla's codec
            // also handles keybind, score, selector and nbt contents.
            return DataResult.error(() -> "Unsupported component contents: " + contents);
        }
        // Only the color survives encoding and decoding here, while vanilla also keeps bold,
        // italic, click and hover events and the other style fields.
        TextColor color = c.getStyle().getColor();
        if (color != null) {
            map.put("color", ops.createString(color.serialize()));
        }
        if (!c.getSiblings().isEmpty()) {
            List<T> extra = new ArrayList<>();
            for (Component s : c.getSiblings()) {
                DataResult<T> r = encode(ops, s);
                if (r.isError()) {
                    return r;
                }
                extra.add(r.getOrThrow());
            }
            map.put("extra", ops.createList(extra.stream()));
        }
        return DataResult.success(ops.createMap(map));
    }

    private static <T> DataResult<Component> decode(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) {
            return DataResult.success(Component.literal(plain.getOrThrow()));
        }
        // A list input is rejected here, while vanilla reads a list of components as the first one
        // with the rest appended as its siblings.
        DataResult<Map<String, T>> asMap = ops.getMap(input);
        if (asMap.isError()) {
            return DataResult.error(() -> "Not a component: " + input);
        }
        Map<String, T> map = asMap.getOrThrow();
        MutableComponent out;
        if (map.containsKey("text")) {
            DataResult<String> text = ops.getStringValue(map.get("text"));
            if (text.isError()) {
                return DataResult.error(() -> "Component 'text' is not a string");
            }
            out = Component.literal(text.getOrThrow());
        } else if (map.containsKey("translate")) {
            DataResult<String> key = ops.getStringValue(map.get("translate"));
            if (key.isError()) {
                return DataResult.error(() -> "Component 'translate' is not a string");
            }
            String fallback = map.containsKey("fallback") ? ops.getStringValue(map.get("fallback")).result().orElse(null)
                    : null;
            List<Object> args = new ArrayList<>();
            if (map.containsKey("with")) {
                DataResult<java.util.stream.Stream<T>> with = ops.getStream(map.get("with"));
                if (with.isError()) {
                    return DataResult.error(() -> "Component 'with' is not a list");
                }
                for (T a : with.getOrThrow().toList()) {
                    DataResult<String> s = ops.getStringValue(a);
                    DataResult<Number> n = ops.getNumberValue(a);
                    if (s.isSuccess()) {
                        args.add(s.getOrThrow());
                    } else if (n.isSuccess()) {
                        args.add(n.getOrThrow());
                    } else {
                        DataResult<Component> ac = decode(ops, a);
                        if (ac.isError()) {
                            return ac;
                        }
                        args.add(ac.getOrThrow());
                    }
                }
            }
            out = MutableComponent.create(new TranslatableContents(key.getOrThrow(), fallback, args.toArray()));
        } else {
            return DataResult.error(() -> "Component has neither 'text' nor 'translate': " + input);
        }
        if (map.containsKey("color")) {
            String colorName = ops.getStringValue(map.get("color")).result().orElse("");
            TextColor color = TextColor.parseColor(colorName);
            if (color == null) {
                return DataResult.error(() -> "Invalid color: " + colorName);
            }
            out.setStyle(Style.EMPTY.withColor(color));
        }
        if (map.containsKey("extra")) {
            DataResult<java.util.stream.Stream<T>> extra = ops.getStream(map.get("extra"));
            if (extra.isError()) {
                return DataResult.error(() -> "Component 'extra' is not a list");
            }
            for (T e : extra.getOrThrow().toList()) {
                DataResult<Component> s = decode(ops, e);
                if (s.isError()) {
                    return s;
                }
                out.append(s.getOrThrow());
            }
        }
        return DataResult.success(out);
    }
}
