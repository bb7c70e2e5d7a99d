// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (not NeoForge's code): every payload is encoded into a fresh buffer and decoded again, then delivered at once on the calling thread.
package net.neoforged.neoforge.network;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    // stand-in host hook: the server player the stand-in client plays as (set on join), null otherwise
    public static ServerPlayer clientPlayer;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientPlayer == null) throw new IllegalStateException("Not connected to a server");
        send(PayloadRegistrar.TO_SERVER, payload, null);
        for (CustomPacketPayload more : payloads) send(PayloadRegistrar.TO_SERVER, more, null);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(PayloadRegistrar.TO_CLIENT, payload, player);
        for (CustomPacketPayload more : payloads) send(PayloadRegistrar.TO_CLIENT, more, player);
    }

    /** target null: to the server, handled with clientPlayer. Otherwise kept in target.payloads and, when target is
     *  the stand-in client's player, handled on the client with Minecraft's player. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(Map<ResourceLocation, PayloadRegistrar.Entry<?>> table, CustomPacketPayload payload, ServerPlayer target) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) table.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload not registered for this direction: " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        entry.codec().encode(buffer, (T) payload);
        T decoded = entry.codec().decode(buffer);
        Player receiver = clientPlayer;
        if (target != null) {
            target.payloads.add(decoded);
            if (target != clientPlayer) return;
            receiver = Minecraft.getInstance().player;
        }
        Player player = receiver;
        entry.handler().handle(decoded, () -> player);
    }
}
