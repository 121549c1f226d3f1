// Stand-in for Minecraft's ComponentSerialization: components to and from codec data (a plain string
// for unstyled literal text, else a map of text/translate, with, color, formatting, extra) and the
// network form.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component c) {
            MutableComponent m = c.copy();
            if (m.getText() != null && m.getSiblings().isEmpty() && m.getStyle().isEmpty()) {
                return DataResult.success(ops.createString(m.getText()));
            }
            Map<String, T> map = new LinkedHashMap<>();
            if (m.getText() != null) {
                map.put("text", ops.createString(m.getText()));
            } else {
                map.put("translate", ops.createString(m.getKey()));
                if (m.getArgs().length > 0) map.put("with", list(ops, args(m)));
            }
            Style style = m.getStyle();
            // Colour is written as an int, where Minecraft's codec writes a colour string such as
            // a hex value.
            if (style.getColor() != null) map.put("color", ops.createInt(style.getColor()));
            // Formattings go out as a "formatting" list of enum names; Minecraft's codec writes
            // one boolean field per formatting, such as "bold".
            if (!style.getFormats().isEmpty()) {
                List<T> names = new ArrayList<>();
                for (ChatFormatting f : style.getFormats()) names.add(ops.createString(f.name()));
                map.put("formatting", ops.createList(names));
            }
            if (!m.getSiblings().isEmpty()) map.put("extra", list(ops, m.getSiblings()));
            return DataResult.success(ops.createMap(map));
        }

        private <T> T list(DynamicOps<T> ops, List<Component> components) {
            List<T> out = new ArrayList<>();
            for (Component c : components) out.add(encodeStart(ops, c).getOrThrow());
            return ops.createList(out);
        }

        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            DataResult<String> plain = ops.getStringValue(input);
            if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
            // Only a string or a map parses here; Minecraft's codec also accepts a list, taking
            // its first element and appending the rest as siblings.
            return ops.getMap(input).flatMap(map -> {
                try {
                    return DataResult.success(fromMap(ops, map));
                } catch (IllegalStateException e) {
                    return DataResult.error(e::getMessage);
                }
            });
        }

        private <T> Component fromMap(DynamicOps<T> ops, Map<String, T> map) {
            MutableComponent c;
            if (map.containsKey("text")) {
                c = Component.literal(ops.getStringValue(map.get("text")).getOrThrow());
            } else if (map.containsKey("translate")) {
                List<Component> with = map.containsKey("with") ? parseList(ops, map.get("with")) : List.of();
                c = Component.translatable(ops.getStringValue(map.get("translate")).getOrThrow(), with.toArray());
            } else {
                throw new IllegalStateException("Component without text or translate: " + map);
            }
            Style style = Style.EMPTY;
            if (map.containsKey("color")) style = style.withColor(ops.getNumberValue(map.get("color")).getOrThrow().intValue());
            if (map.containsKey("formatting")) {
                for (T name : ops.getList(map.get("formatting")).getOrThrow()) {
                    style = style.applyFormat(ChatFormatting.valueOf(ops.getStringValue(name).getOrThrow()));
                }
            }
            c.setStyle(style);
            if (map.containsKey("extra")) parseList(ops, map.get("extra")).forEach(c::append);
            return c;
        }

        private <T> List<Component> parseList(DynamicOps<T> ops, T input) {
            List<Component> out = new ArrayList<>();
            for (T item : ops.getList(input).getOrThrow()) out.add(parse(ops, item).getOrThrow());
            return out;
        }
    };

    /** Network form: kind byte (0 literal, 1 translatable), text or key and arguments, style, siblings. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            ComponentSerialization::write, ComponentSerialization::read);

    /**
     * Writes its own binary layout; Minecraft's STREAM_CODEC instead sends the component through
     * its map codec as NBT, so the bytes differ.
     */
    private static void write(ByteBuf buf, Component component) {
        MutableComponent m = component.copy();
        buf.writeBoolean(m.getText() == null);
        if (m.getText() != null) {
            ByteBufCodecs.STRING_UTF8.encode(buf, m.getText());
        } else {
            ByteBufCodecs.STRING_UTF8.encode(buf, m.getKey());
            writeList(buf, args(m));
        }
        Style style = m.getStyle();
        buf.writeBoolean(style.getColor() != null);
        if (style.getColor() != null) buf.writeInt(style.getColor());
        FriendlyByteBuf.writeVarInt(buf, style.getFormats().size());
        for (ChatFormatting f : style.getFormats()) FriendlyByteBuf.writeVarInt(buf, f.ordinal());
        writeList(buf, m.getSiblings());
    }

    private static void writeList(ByteBuf buf, List<Component> list) {
        FriendlyByteBuf.writeVarInt(buf, list.size());
        for (Component c : list) write(buf, c);
    }

    private static Component read(ByteBuf buf) {
        MutableComponent c = buf.readBoolean()
                ? Component.translatable(ByteBufCodecs.STRING_UTF8.decode(buf), readList(buf).toArray())
                : Component.literal(ByteBufCodecs.STRING_UTF8.decode(buf));
        Style style = Style.EMPTY;
        if (buf.readBoolean()) style = style.withColor(buf.readInt());
        int formats = FriendlyByteBuf.readVarInt(buf);
        for (int i = 0; i < formats; i++) style = style.applyFormat(ChatFormatting.values()[FriendlyByteBuf.readVarInt(buf)]);
        c.setStyle(style);
        readList(buf).forEach(c::append);
        return c;
    }

    private static List<Component> readList(ByteBuf buf) {
        int size = FriendlyByteBuf.readVarInt(buf);
        List<Component> out = new ArrayList<>();
        for (int i = 0; i < size; i++) out.add(read(buf));
        return out;
    }

    /** Translation arguments as components (non-component arguments become their literal text). */
    private static List<Component> args(MutableComponent m) {
        List<Component> out = new ArrayList<>();
        for (Object arg : m.getArgs()) out.add(arg instanceof Component c ? c : Component.literal(String.valueOf(arg)));
        return out;
    }
}
