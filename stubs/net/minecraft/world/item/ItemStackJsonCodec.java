// Stand-in helper for Minecraft 1.20.1's ItemStack.CODEC (not a real class): ItemStack <-> Gson JSON.
package net.minecraft.world.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.math.BigDecimal;
import java.util.Map;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Encodes a stack as {"id":"ns:path","Count":n,"tag":{...}} ("tag" only when present). On decode unknown ids give
 * AIR (vanilla's defaulted item registry), whole numbers become the narrowest integer tag and fractions doubles.
 */
final class ItemStackJsonCodec implements Codec<ItemStack> {

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
        // Any DynamicOps other than JsonOps gets an error here, unlike vanilla's ItemStack.CODEC,
        // which encodes and decodes through any ops, NbtOps included.
        if (ops != JsonOps.INSTANCE) return DataResult.error("ItemStack codec supports JsonOps only");
        JsonObject json = new JsonObject();
        json.addProperty("id", stack.m_41720_().idString());
        json.addProperty("Count", stack.m_41613_());
        if (stack.getTag() != null) json.add("tag", toJson(stack.getTag()));
        return DataResult.success((T) json);
    }

    @Override
    public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
        if (ops != JsonOps.INSTANCE) return DataResult.error("ItemStack codec supports JsonOps only");
        if (!(input instanceof JsonObject json)) return DataResult.error("Not a JSON object: " + input);
        if (!json.has("id") || !json.get("id").isJsonPrimitive()) return DataResult.error("No key id in " + json);
        if (!json.has("Count") || !isNumber(json.get("Count"))) return DataResult.error("No key Count in " + json);
        ResourceLocation id = ResourceLocation.m_135820_(json.get("id").getAsString());
        if (id == null) return DataResult.error("Not a valid resource location: " + json.get("id").getAsString());
        Item item = ForgeRegistries.ITEMS.getValue(id);
        ItemStack stack = new ItemStack(item, json.get("Count").getAsInt());
        if (json.has("tag")) {
            JsonElement tag = json.get("tag");
            if (!tag.isJsonObject()) return DataResult.error("Not a compound tag: " + tag);
            try {
                stack.m_41751_((CompoundTag) toTag(tag));
            } catch (IllegalArgumentException e) {
                return DataResult.error(e.getMessage());
            }
        }
        return DataResult.success(stack);
    }

    private static boolean isNumber(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    // ---- NBT -> JSON ----

    static JsonElement toJson(Tag tag) {
        if (tag instanceof CompoundTag c) {
            JsonObject o = new JsonObject();
            for (String key : c.m_128431_()) o.add(key, toJson(c.get(key)));
            return o;
        }
        if (tag instanceof ListTag list) {
            JsonArray a = new JsonArray();
            for (Tag t : list) a.add(toJson(t));
            return a;
        }
        if (tag instanceof NumericTag n) return new JsonPrimitive(n.getAsNumber());
        return new JsonPrimitive(tag.getAsString());
    }

    // ---- JSON -> NBT ----

    static Tag toTag(JsonElement e) {
        if (e.isJsonObject()) {
            CompoundTag c = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                c.m_128365_(entry.getKey(), toTag(entry.getValue()));
            }
            return c;
        }
        if (e.isJsonArray()) return toList(e.getAsJsonArray());
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return ByteTag.valueOf(p.getAsBoolean());
            if (p.isNumber()) return number(p.getAsBigDecimal(), 0);
            return StringTag.m_129297_(p.getAsString());
        }
        throw new IllegalArgumentException("Cannot convert " + e + " to NBT");
    }

    /** Lists must hold one tag type: numbers are widened to the widest kind any element needs. */
    private static ListTag toList(JsonArray array) {
        int widest = 0; // 0 byte, 1 short, 2 int, 3 long, 4 double
        boolean allNumbers = array.size() > 0;
        for (JsonElement el : array) {
            if (isNumber(el)) widest = Math.max(widest, kind(el.getAsBigDecimal()));
            else allNumbers = false;
        }
        ListTag list = new ListTag();
        for (JsonElement el : array) {
            Tag t = allNumbers ? number(el.getAsBigDecimal(), widest) : toTag(el);
            try {
                list.add(t);
            } catch (UnsupportedOperationException mixed) {
                throw new IllegalArgumentException("Mixed element types in list " + array);
            }
        }
        return list;
    }

    private static int kind(BigDecimal d) {
        // A fraction always becomes a DoubleTag in this stub, while vanilla's JsonOps conversion
        // gives a FloatTag when the value fits a float exactly, so 0.5 is a double here and a
        // float there.
        if (d.signum() != 0 && d.stripTrailingZeros().scale() > 0) return 4;
        try {
            long l = d.longValueExact();
            if (l == (byte) l) return 0;
            if (l == (short) l) return 1;
            if (l == (int) l) return 2;
            return 3;
        } catch (ArithmeticException tooBig) {
            return 4;
        }
    }

    private static Tag number(BigDecimal d, int atLeast) {
        return switch (Math.max(atLeast, kind(d))) {
            case 0 -> ByteTag.valueOf(d.byteValue());
            case 1 -> ShortTag.valueOf(d.shortValue());
            case 2 -> IntTag.valueOf(d.intValue());
            case 3 -> LongTag.valueOf(d.longValue());
            default -> DoubleTag.valueOf(d.doubleValue());
        };
    }

}
