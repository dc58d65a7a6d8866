/*
 * Carries pause snapshots from server to clients over one channel: init registers PauseSyncPacket
 * under id 0 with its codec and a receive handler, and the two send methods push a packet to every
 * player or to one. init must run before either send is used.
 */
package cn.ixvemex.timeslow.network;

import cn.ixvemex.timeslow.TimeSlowMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 暂停同步网络通道。
 *
 * <p>协议版本固定为 {@code "1"}，客户端与服务端版本须一致。</p>
 */
public final class PauseNetwork {

    private static final String PROTOCOL = "1";

    /**
     * Both sides accept only the exact version string, so a peer reporting any other value,
     * including one without this channel, fails the version check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(TimeSlowMod.MODID, "pause_sync"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private PauseNetwork() {
    }

    /** 注册数据包。 */
    public static void init() {
        CHANNEL.registerMessage(0, PauseSyncPacket.class,
                PauseSyncPacket::encode,
                PauseSyncPacket::decode,
                (packet, supplier) -> {
                    // The update is queued instead of applied here so that ClientPauseState is
                    // changed on the main thread rather than the network thread.
                    supplier.get().enqueueWork(() -> PauseSyncHandler.onPacketArrived(packet));
                    supplier.get().setPacketHandled(true);
                });
    }

    /** 服务端 → 全体在线玩家。 */
    public static void sendToAll(PauseSyncPacket packet) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }

    /** 服务端 → 单个玩家（加入时下行当前状态）。 */
    public static void sendToPlayer(ServerPlayer player, PauseSyncPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
