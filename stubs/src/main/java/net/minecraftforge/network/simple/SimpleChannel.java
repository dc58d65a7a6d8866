// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Messages by class: each send goes through its encoder, the bytes, its decoder and its handler. */
public class SimpleChannel {
    private record Registration<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final ResourceLocation name;
    private final boolean clientAccepts;
    private final Map<Class<?>, Registration<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted,
                         Predicate<String> serverAccepted) {
        this.name = name;
        // The client in this process runs the same channel version, so both sides check it.
        this.clientAccepts = clientAccepted.test(version) && serverAccepted.test(version);
    }

    public ResourceLocation getName() {
        return name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.put(type, new Registration<>(index, encoder, decoder, handler));
    }

    /** Encodes the message once per targeted player and hands it to that player's client in this process. */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Registration<M> reg = (Registration<M>) messages.get(message.getClass());
        if (reg == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        }
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf out = new FriendlyByteBuf();
            out.writeByte(reg.index());
            reg.encoder().accept(message, out);
            Minecraft client = player.f_8906_.client();
            if (client == null || !clientAccepts) {
                continue;
            }
            FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
            in.readByte();
            M received = reg.decoder().apply(in);
            NetworkEvent.Context context = new NetworkEvent.Context();
            reg.handler().accept(received, () -> context);
        }
    }
}
