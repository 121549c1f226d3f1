/*
 * Registers every payload listed here on one registrar with the version string "1". The nine
 * client-to-server payloads each get their own handle method, which runs the validation for that
 * payload. The ten server-to-client payloads get lambdas that forward the payload to client-side
 * classes. For each payload, the type, codec and handler given here decide how it is read and
 * which code acts on it.
 */
package com.melrodex.network;

import com.melrodex.client.ClientPayloadHandler;
import com.melrodex.client.dream.DreamOverlay;
import com.melrodex.client.fukuwarai.FukuMotes;
import com.melrodex.client.hanetsuki.HanetsukiClient;
import com.melrodex.client.newyear.NewYearClient;
import com.melrodex.client.screen.WishScreen;
import com.melrodex.client.shishimai.ShishimaiClient;
import com.melrodex.fx.Fx;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this version string, so changing it changes the version
        // reported for all of them.
        PayloadRegistrar registrar = event.registrar("1");
        // Server-bound handlers receive the context directly, so each handle method has to call
        // enqueueWork itself before it touches the world.
        registrar.playToServer(UsuActionPayload.TYPE, UsuActionPayload.STREAM_CODEC,
                UsuActionPayload::handle);
        registrar.playToServer(HagoitaSwingPayload.TYPE, HagoitaSwingPayload.STREAM_CODEC,
                HagoitaSwingPayload::handle);
        registrar.playToServer(KakizomePayload.TYPE, KakizomePayload.STREAM_CODEC,
                KakizomePayload::handle);
        registrar.playToServer(ShishimaiPayload.TYPE, ShishimaiPayload.STREAM_CODEC,
                ShishimaiPayload::handle);
        registrar.playToServer(KomaSnapPayload.TYPE, KomaSnapPayload.STREAM_CODEC,
                KomaSnapPayload::handle);
        registrar.playToServer(KomaTrickPayload.TYPE, KomaTrickPayload.STREAM_CODEC,
                KomaTrickPayload::handle);
        registrar.playToServer(DarumaHitPayload.TYPE, DarumaHitPayload.STREAM_CODEC,
                DarumaHitPayload::handle);
        registrar.playToServer(WishPickPayload.TYPE, WishPickPayload.STREAM_CODEC,
                WishPickPayload::handle);
        registrar.playToServer(FukuwaraiPayload.TYPE, FukuwaraiPayload.STREAM_CODEC,
                FukuwaraiPayload::handle);

        // Each client-bound handler wraps its call in enqueueWork, so the client code runs on the
        // main client thread and not on the network thread.
        registrar.playToClient(FukuwaraiFxPayload.TYPE, FukuwaraiFxPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> FukuMotes.onPayload(payload)));
        registrar.playToClient(WishListPayload.TYPE, WishListPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> WishScreen.open(payload)));
        registrar.playToClient(ShishimaiFxPayload.TYPE, ShishimaiFxPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ShishimaiClient.onPayload(payload)));
        registrar.playToClient(UsuEventPayload.TYPE, UsuEventPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.onUsuEvent(payload)));
        registrar.playToClient(JubakoEventPayload.TYPE, JubakoEventPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.onJubakoEvent(payload)));
        registrar.playToClient(NewYearPayload.TYPE, NewYearPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> NewYearClient.onPayload(payload)));
        registrar.playToClient(InkPayload.TYPE, InkPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> HanetsukiClient.onInk(payload)));
        // PopPayload is handled inline. Its key becomes a translatable component, and its color
        // and scale go to Fx.componentSink.pop along with the fixed constant 0x1A1018.
        registrar.playToClient(PopPayload.TYPE, PopPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> Fx.componentSink.pop(payload.pos(),
                        Component.translatable(payload.key()),
                        payload.color(), 0x1A1018, payload.scale())));
        registrar.playToClient(DreamPayload.TYPE, DreamPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> DreamOverlay.onPayload(payload)));
        // Only the slip field of OmikujiPayload is used.
        registrar.playToClient(OmikujiPayload.TYPE, OmikujiPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> Fx.openOmikuji(payload.slip())));
    }

    /**
     * The private constructor stops instantiation, since the class holds only the static register
     * method.
     */
    private ModNetwork() { }
}
