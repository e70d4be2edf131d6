// Stand-in for Minecraft 1.21.1 (not the real game): DynamicOps over NBT tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    /** Key used to wrap non-compound elements of a mixed-type list into compounds. */
    private static final String WRAPPER_KEY = "";

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        // Returns a new empty compound, while vanilla's NbtOps gives the end tag as its empty
        // value.
        return new CompoundTag();
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createNumeric(Number value) {
        // Picks the tag type from the boxed number type, while vanilla's createNumeric always
        // makes a DoubleTag.
        if (value instanceof Integer i) {
            return IntTag.valueOf(i);
        }
        if (value instanceof Float f) {
            return FloatTag.valueOf(f);
        }
        if (value instanceof Long l) {
            return LongTag.valueOf(l);
        }
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        }
        if (value instanceof Short s) {
            return ShortTag.valueOf(s);
        }
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    /** A list tag; elements of mixed types are stored as compounds wrapping the value under key "". */
    @Override
    public Tag createList(Stream<Tag> elements) {
        // Byte, int or long elements stay a plain list tag here, while vanilla turns them into a
        // byte, int or long array tag.
        List<Tag> all = elements.toList();
        boolean mixed = all.stream().map(Tag::getId).distinct().count() > 1;
        ListTag list = new ListTag();
        for (Tag t : all) {
            if (mixed && !(t instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put(WRAPPER_KEY, t);
                list.add(wrapper);
            } else {
                list.add(t);
            }
        }
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (!(input instanceof ListTag list)) {
            return DataResult.error(() -> "Not a list: " + input);
        }
        List<Tag> out = new ArrayList<>(list.size());
        for (Tag t : list) {
            if (t instanceof CompoundTag c && c.size() == 1 && c.contains(WRAPPER_KEY)) {
                out.add(c.get(WRAPPER_KEY));
            } else {
                out.add(t);
            }
        }
        return DataResult.success(out.stream());
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) {
            out.put(k, c.get(k));
        }
        return DataResult.success(out);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
