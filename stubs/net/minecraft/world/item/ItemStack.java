// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack (not the real class).
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** An item, a count and an optional NBT tag. */
public final class ItemStack {
    /** Extra: plain alias of {@link #f_41583_}. */
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, null);
    /** EMPTY */
    public static final ItemStack f_41583_ = EMPTY;
    /** CODEC: JSON {"id":"ns:path","Count":n,"tag":{...}} through JsonOps. */
    public static final com.mojang.serialization.Codec<ItemStack> f_41582_ = new ItemStackJsonCodec();

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.m_5456_(), count, null);
    }

    private ItemStack(@Nullable Item item, int count, @Nullable CompoundTag tag) {
        this.item = item;
        this.count = count;
        this.tag = tag;
    }

    /** isEmpty: AIR or a count of zero or less. */
    public boolean m_41619_() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** getItem: AIR for an empty stack. */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    /** getCount: 0 for an empty stack. */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** Extra: setCount. */
    public void setCount(int count) { this.count = count; }

    /** Extra: grow. */
    public void grow(int amount) { this.count += amount; }

    /** shrink */
    public void m_41774_(int amount) { this.count -= amount; }

    /** split: a copy holding up to amount of this stack, tag included; this stack shrinks by as much. */
    public ItemStack m_41620_(int amount) {
        int n = Math.min(amount, m_41613_());
        ItemStack part = n <= 0 ? EMPTY : new ItemStack(item, n, tag == null ? null : tag.copy());
        this.count -= n;
        return part;
    }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().getMaxStackSize(); }

    /** copy: deep, including the tag. */
    public ItemStack m_41777_() {
        if (m_41619_()) return EMPTY;
        return new ItemStack(item, count, tag == null ? null : tag.copy());
    }

    /** Extra: getTag (may be null). */
    @Nullable
    public CompoundTag getTag() { return tag; }

    /** setTag: replaces the whole tag. */
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getHoverName: the custom display.Name if set, else the item's English name. */
    public Component m_41786_() {
        if (tag != null) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) {
                String name = display.m_128461_("Name");
                // Styling is dropped, a "translate" key shows as the raw key, and non-JSON text is
                // kept, where vanilla removes an unreadable Name.
                return Component.m_237113_(plainText(name));
            }
        }
        return Component.m_237113_(m_41720_().getDefaultName());
    }

    /** The plain text of a JSON text component ({"text":..,"extra":[..]}, "..." or [..]); raw text if not JSON. */
    private static String plainText(String json) {
        try {
            return flatten(JsonParser.parseString(json));
        } catch (RuntimeException notJson) {
            return json;
        }
    }

    private static String flatten(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder out = new StringBuilder();
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(child -> out.append(flatten(child)));
            return out.toString();
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has("text")) out.append(o.get("text").getAsString());
        else if (o.has("translate")) out.append(o.get("translate").getAsString());
        if (o.has("extra")) out.append(flatten(o.get("extra")));
        return out.toString();
    }

    /** isSameItemSameTags: same item and equal tags. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
